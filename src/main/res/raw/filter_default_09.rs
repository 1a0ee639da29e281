#pragma version(1)
#pragma rs java_package_name(quavania.fruitscamera_blueberry)

#include "filter_common.rsh"

// Berry: a blueberry tint blended in.
void root(uchar4 *v_out, uint32_t x, uint32_t y) {
    float3 color = rsUnpackColor8888(*v_out).rgb;
    color = mix(color, (float3) {0.31f, 0.35f, 0.6f}, 0.3f);
    adjust(color, v_out, x, y);
}
