// Stand-in for Distant Horizons' API (DH, another mod and a renderer): only what the mod reaches by
// reflection, public throughout.
package com.seibel.distanthorizons.api;

public class DhApi {

    public static class Delayed {
        /** Null until DH has started; typed Object so that another shape of config can stand here. */
        public static Object configs;
        public static Object renderProxy;
    }

    public static class Configs {
        private final Graphics graphics = new Graphics();

        public Graphics graphics() {
            return graphics;
        }
    }

    public static class Graphics {
        private final ConfigValue renderingEnabled = new ConfigValue();

        public ConfigValue renderingEnabled() {
            return renderingEnabled;
        }
    }

    public static class ConfigValue {
        /** DH starts with rendering on. */
        private Boolean value = true;

        public Boolean get() {
            return value;
        }

        public void set(Boolean value) {
            this.value = value;
        }
    }

    public static class RenderProxy {
        public int clears;

        /**
         * Only counts calls; DH's render proxy drops its cached render data instead.
         */
        public void clearRenderDataCache() {
            clears++;
        }
    }
}
