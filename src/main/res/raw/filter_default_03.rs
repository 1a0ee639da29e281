#pragma version(1)
#pragma rs java_package_name(quavania.fruitscamera_blueberry)

#include "filter_common.rsh"

// Warm: more red, less blue.
void root(uchar4 *v_out, uint32_t x, uint32_t y) {
    float3 color = rsUnpackColor8888(*v_out).rgb;
    color *= (float3) {1.15f, 1.f, 0.85f};
    adjust(color, v_out, x, y);
}
