#pragma version(1)
#pragma rs java_package_name(quavania.fruitscamera_blueberry)

#include "filter_common.rsh"

// Mono: black or white by the pixel's luma.
void root(uchar4 *v_out, uint32_t x, uint32_t y) {
    float3 color = rsUnpackColor8888(*v_out).rgb;
    color = (float3) step(0.5f, dot(color, LUMA));
    adjust(color, v_out, x, y);
}
