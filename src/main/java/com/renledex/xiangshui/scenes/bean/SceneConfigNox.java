/*
 * Extends the base sleep-aid config with light settings and converts them into a NoxLight through
 * getNoxLight, which SceneUtils.getSleepSceneConfig attaches to the device config. The copy
 * constructor copies the base fields first, then the four light fields.
 */
package com.renledex.xiangshui.scenes.bean;

import android.text.TextUtils;

import com.renledex.xiangshui.devicemanager.socket.nox.NoxLight;

/**
 * Nox 系列（设备类型 2、11、12）作为助眠设备时的配置：在基本配置之外还有助眠灯光
 */
public class SceneConfigNox extends SceneConfigBase {

    private static final long serialVersionUID = 1L;

    // 灯光开关
    private int lightFlag = 1;
    // 灯光亮度
    private int lightIntensity = 30;
    // 灯光颜色 "r,g,b"
    private String lightRGB;
    // 白光
    private int lightW;

    /**
     * Keeps the field defaults: light on, intensity 30, no colour string and white 0.
     */
    public SceneConfigNox() {
        super();
    }

    public SceneConfigNox(SceneConfigNox config) {
        super(config);
        if (config != null) {
            lightFlag = config.lightFlag;
            lightIntensity = config.lightIntensity;
            lightRGB = config.lightRGB;
            lightW = config.lightW;
        }
    }

    public int getLightFlag() {
        return lightFlag;
    }

    public void setLightFlag(int lightFlag) {
        this.lightFlag = lightFlag;
    }

    public int getLightIntensity() {
        return lightIntensity;
    }

    public void setLightIntensity(int lightIntensity) {
        this.lightIntensity = lightIntensity;
    }

    public String getLightRGB() {
        return lightRGB;
    }

    public void setLightRGB(String lightRGB) {
        this.lightRGB = lightRGB;
    }

    public int getLightW() {
        return lightW;
    }

    public void setLightW(int lightW) {
        this.lightW = lightW;
    }

    /**
     * 由配置生成助眠灯光：亮度、颜色（"r,g,b"）及白光
     */
    public NoxLight getNoxLight() {
        // Type is fixed at 1 and mode at 0. Each int is narrowed to a byte, so 200 is stored as
        // -56 and read back as 200 with & 0xff, as SceneUtils.getAngle does.
        NoxLight light = new NoxLight();
        light.lightFlag = (byte) lightFlag;
        light.lightType = 1;
        light.lightMode = 0;
        light.brightness = (byte) lightIntensity;
        light.w = (byte) lightW;
        // Parses "r,g,b" with spaces allowed, e.g. " 255, 128 ,0" gives r 255, g 128, b 0; any
        // other number of parts is ignored and leaves the light's colour as constructed.
        if (!TextUtils.isEmpty(lightRGB)) {
            String[] rgb = lightRGB.split(",");
            if (rgb.length == 3) {
                // Parts are parsed in order, so if g fails, the r already set stays on the light.
                try {
                    light.r = (byte) Integer.parseInt(rgb[0].trim());
                    light.g = (byte) Integer.parseInt(rgb[1].trim());
                    light.b = (byte) Integer.parseInt(rgb[2].trim());
                } catch (NumberFormatException e) {
                    // 颜色格式错误时保留默认颜色
                }
            }
        }
        return light;
    }

    @Override
    public String toString() {
        return super.toString() + "{lightFlag=" + lightFlag + ",lightIntensity=" + lightIntensity + ",lightRGB=" + lightRGB + ",lightW=" + lightW + "}";
    }
}
