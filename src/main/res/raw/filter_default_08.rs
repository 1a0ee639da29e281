#pragma version(1)
#pragma rs java_package_name(quavania.fruitscamera_blueberry)

#include "filter_common.rsh"

// Solarize: channels above mid-grey are inverted.
void root(uchar4 *v_out, uint32_t x, uint32_t y) {
    float3 color = rsUnpackColor8888(*v_out).rgb;
    color = mix(color, 1.f - color, step((float3) 0.5f, color));
    adjust(color, v_out, x, y);
}
