#pragma version(1)
#pragma rs java_package_name(quavania.fruitscamera_blueberry)

#include "filter_common.rsh"

// Cool: less red, more blue.
void root(uchar4 *v_out, uint32_t x, uint32_t y) {
    float3 color = rsUnpackColor8888(*v_out).rgb;
    color *= (float3) {0.85f, 1.f, 1.15f};
    adjust(color, v_out, x, y);
}
