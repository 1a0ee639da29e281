#pragma version(1)
#pragma rs java_package_name(quavania.fruitscamera_blueberry)

#include "filter_common.rsh"

// Sepia: the classic brown-toned mix of the three channels.
void root(uchar4 *v_out, uint32_t x, uint32_t y) {
    float3 color = rsUnpackColor8888(*v_out).rgb;
    color = (float3) {dot(color, (float3) {0.393f, 0.769f, 0.189f}),
                      dot(color, (float3) {0.349f, 0.686f, 0.168f}),
                      dot(color, (float3) {0.272f, 0.534f, 0.131f})};
    adjust(color, v_out, x, y);
}
