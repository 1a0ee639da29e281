// Shared by every filter script: the five invokables, in the bindings' slot order (setBrightness 0,
// setContrast 1, setSaturation 2, setCornerRadius 3, setSize 4), and the closing adjustments that
// each root kernel ends with. Brightness, contrast and saturation of 0, and a corner radius of 0,
// leave a pixel as it is.

static float brightness;
static float contrast;
static float saturation;
static float cornerRadius;
static float width;
static float height;

static const float3 LUMA = {0.299f, 0.587f, 0.114f};

void setBrightness(float value) {
    brightness = value;
}

void setContrast(float value) {
    contrast = value;
}

void setSaturation(float value) {
    saturation = value;
}

void setCornerRadius(float value) {
    cornerRadius = value;
}

void setSize(float w, float h) {
    width = w;
    height = h;
}

// Brightness shifts every channel, contrast stretches around mid-grey and saturation moves each
// channel away from the pixel's grey. A pixel outside the rounded corners turns transparent.
static void adjust(float3 color, uchar4 *pixel, uint32_t x, uint32_t y) {
    color += brightness;
    color = (color - 0.5f) * (1.f + contrast) + 0.5f;
    color = mix((float3) dot(color, LUMA), color, 1.f + saturation);

    float alpha = pixel->a / 255.f;
    if (cornerRadius > 0.f) {
        float2 p = {x + 0.5f, y + 0.5f};
        float2 inner = clamp(p, (float2) cornerRadius,
                             (float2) {width - cornerRadius, height - cornerRadius});
        if (distance(p, inner) > cornerRadius)
            alpha = 0.f;
    }
    color = clamp(color, 0.f, 1.f);
    *pixel = rsPackColorTo8888(color.r, color.g, color.b, alpha);
}
