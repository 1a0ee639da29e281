#pragma version(1)
#pragma rs java_package_name(quavania.fruitscamera_blueberry)

#include "filter_common.rsh"

// Fade: blacks lifted and whites lowered.
void root(uchar4 *v_out, uint32_t x, uint32_t y) {
    float3 color = rsUnpackColor8888(*v_out).rgb;
    color = color * 0.8f + 0.1f;
    adjust(color, v_out, x, y);
}
