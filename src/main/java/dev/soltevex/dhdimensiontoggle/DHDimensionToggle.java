package dev.soltevex.dhdimensiontoggle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod.EventBusSubscriber(
        modid = DHDimensionToggle.MODID,
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
@Mod(DHDimensionToggle.MODID)
public class DHDimensionToggle {

    public static final String MODID = "dh_dimension_toggle";
    private static final Logger LOGGER = LogManager.getLogger(MODID);

    private static ResourceLocation lastDimension = null;
    /**
     * Boxed so that null means nothing applied yet; it is cleared whenever f_91073_ is null, so
     * the next session applies its state again.
     */
    private static Boolean lastAppliedEnable = null;

    // retry state for when the DH API is not yet available
    private static boolean loggedNoApiYet = false;
    private static boolean loggedApiReady = false;
    /**
     * Countdown in client ticks. It is set to 40 and drops by one per END tick, so a missing API
     * is retried about every 40 ticks.
     */
    private static int dhApiRetryTicks = 0;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the check runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;

        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            lastDimension = null;
            lastAppliedEnable = null;
            return;
        }

        ResourceLocation currentDim = mc.f_91073_.m_46472_().m_135782_();
        // Only these two dimensions enable rendering; every other dimension, modded ones included,
        // disables it.
        boolean enable = currentDim.equals(new ResourceLocation("minecraft", "overworld"))
                || currentDim.equals(new ResourceLocation("minecraft", "the_end"));

        boolean dimChanged = (lastDimension == null) || !currentDim.equals(lastDimension);
        if (dimChanged) {
            lastDimension = currentDim;
        }

        // retry counter for API availability when it was missing
        if (dhApiRetryTicks > 0) dhApiRetryTicks--;

        // Attempt when the dimension changed or when the desired state differs from the last applied one.
        boolean desiredDifferent = (lastAppliedEnable == null) || (lastAppliedEnable != enable);

        // If dimension changed, try. If API was missing, keep trying on ticks.
        if (dimChanged || desiredDifferent || (!loggedApiReady && dhApiRetryTicks == 0)) {
            // The third condition only fires until the API is first seen; after that, only a
            // dimension change or a differing desired state triggers another attempt.
            applyDhRenderingEnabled(enable, currentDim);
        }
    }

    private static void applyDhRenderingEnabled(boolean enable, ResourceLocation dim) {
        // Fast-path: if we already applied this desired state, skip.
        if (lastAppliedEnable != null && lastAppliedEnable == enable) {
            // Reached when the dimension changed but the desired state did not, for example moving
            // from overworld to the_end; nothing is touched.
            LOGGER.info("Dimension changed to {}, desired DH rendering={}, already applied.", dim, enable);
            return;
        }

        // Use the DH API through reflection; no config files are edited directly.
        Object configs = getDhDelayedField("configs");
        Object renderProxy = getDhDelayedField("renderProxy");

        if (configs == null) {
            if (!loggedNoApiYet) {
                loggedNoApiYet = true;
                LOGGER.warn("DH API not available yet (configs is null). Will keep retrying.");
            }
            // Holds back the tick-driven retry; loggedNoApiYet keeps the warning to a single line
            // per run.
            dhApiRetryTicks = 40; // retry later
            return;
        }

        if (!loggedApiReady) {
            loggedApiReady = true;
            LOGGER.info("DH API detected. Will control DH rendering via API (no config-file edits).");
        }

        try {
            // configs.graphics() -> GraphicsConfig object with config values
            Object graphicsCfg = invokeNoArg(configs, "graphics");
            if (graphicsCfg == null) {
                LOGGER.warn("DH configs.graphics() not found; cannot toggle rendering.");
                return;
            }

            // Strategy:
            // 1) Prefer a method named like "renderingEnabled" that returns a config value object with get()/set().
            // 2) Otherwise, scan for any no-arg method whose name contains "render" and "enable" and returns an object with get/set.
            Object renderingEnabledValue = invokeNoArg(graphicsCfg, "renderingEnabled", "enableRendering", "renderEnabled");
            if (renderingEnabledValue == null) {
                renderingEnabledValue = findRenderEnabledValueDynamically(graphicsCfg);
            }

            if (renderingEnabledValue == null) {
                LOGGER.warn("Could not find DH graphics 'rendering enabled' config value.");
                return;
            }

            // Skip if the config value already holds the desired state, otherwise set it.
            Boolean current = extractBoolean(invokeNoArg(renderingEnabledValue, "get", "getValue"));
            // A null here means the stored value could not be read as a boolean, so the setter is
            // still called.
            if (current != null && current == enable) {
                lastAppliedEnable = enable;
                LOGGER.info("Dimension changed to {}, DH rendering already {}.", dim, enable);
                return;
            }

            boolean setOk = invokeSetOneArg(renderingEnabledValue, enable, "set", "setValue");
            if (!setOk) {
                LOGGER.warn("Failed to call DH config value setter for renderingEnabled.");
                return;
            }

            // Clear the render cache so the change shows immediately
            if (renderProxy != null) {
                invokeNoArg(renderProxy, "clearRenderDataCache", "clearCache", "invalidate");
            }

            // Recorded only after a successful set, so every early return above leaves
            // desiredDifferent true and the attempt repeats on later ticks.
            lastAppliedEnable = enable;
            LOGGER.info("Dimension changed to {}, set DH renderingEnabled={} via API.", dim, enable);

        } catch (Throwable t) {
            // Any reflective failure lands here; state is left unchanged, so the next triggering
            // tick tries again.
            LOGGER.error("Failed toggling DH rendering via API (safe to ignore, but mod won't work): {}", t.toString());
        }
    }

    private static Object getDhDelayedField(String fieldName) {
        String[] delayedClasses = new String[] {
                "com.seibel.distanthorizons.api.DhApi$Delayed",
                "org.distanthorizons.api.DhApi$Delayed"
        };

        ClassLoader cl = DHDimensionToggle.class.getClassLoader();
        for (String cn : delayedClasses) {
            try {
                // Passing false loads the class without running its static initializers. The first
                // package name that resolves and yields the field wins.
                Class<?> delayed = Class.forName(cn, false, cl);

                Field f;
                try {
                    f = delayed.getField(fieldName);
                } catch (NoSuchFieldException ignored) {
                    // Falls back to a non-public field; if that is also missing, the throw moves
                    // on to the next class name.
                    f = delayed.getDeclaredField(fieldName);
                    f.setAccessible(true);
                }
                // Static field, so the receiver is null; the result may itself be null while the
                // API is still initialising.
                return f.get(null);

            } catch (ClassNotFoundException ignored) {
                // try next
            } catch (Throwable ignored) {
                // try next
            }
        }
        // Null when neither class provides the field; the caller treats this as the API not being
        // ready yet.
        return null;
    }

    private static Object invokeNoArg(Object target, String... methodNames) {
        if (target == null) return null;
        for (String name : methodNames) {
            try {
                // getMethod sees only public methods, inherited ones included. A missing method
                // and an exception thrown by the call are both skipped in the same way, so the
                // next name is tried.
                Method m = target.getClass().getMethod(name);
                return m.invoke(target);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static boolean invokeSetOneArg(Object target, Object value, String... methodNames) {
        if (target == null) return false;

        // Try common set() signatures:
        // - set(Object)
        // - set(T value) where T is boolean
        for (String name : methodNames) {
            // Every public one-argument overload with this name is tried, and the first invocation
            // that does not throw counts as success.
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(name)) continue;
                if (m.getParameterCount() != 1) continue;

                try {
                    Class<?> p = m.getParameterTypes()[0];
                    // Any primitive parameter is assumed to take a boolean; a different primitive
                    // makes the call throw, and the next overload is tried.
                    if (p.isPrimitive()) {
                        // boolean setter => unbox
                        m.invoke(target, ((Boolean) value).booleanValue());
                    } else if (p.isInstance(value) || p == Object.class) {
                        m.invoke(target, value);
                    } else {
                        // value is Boolean object; pass as-is and let the invocation fail if mismatch
                        m.invoke(target, value);
                    }
                    return true;
                } catch (Throwable ignored) {
                }
            }
        }

        // A named setter that exists but failed is a failure; the fallback is only for values without one.
        for (String name : methodNames) {
            if (hasOneArgMethod(target, name)) return false;
        }

        // Fallback: any single-arg method that starts with "set"
        for (Method m : target.getClass().getMethods()) {
            // Last resort: any public one-argument method whose name starts with "set" in any
            // case. getMethods order is unspecified, so which setter runs first is not fixed.
            if (m.getParameterCount() != 1) continue;
            String n = m.getName();
            if (!n.toLowerCase().startsWith("set")) continue;
            try {
                Class<?> p = m.getParameterTypes()[0];
                if (p == boolean.class) {
                    m.invoke(target, ((Boolean) value).booleanValue());
                    return true;
                }
                m.invoke(target, value);
                return true;
            } catch (Throwable ignored) {
            }
        }

        return false;
    }

    private static Object findRenderEnabledValueDynamically(Object graphicsCfg) {
        // Look for a no-arg getter method that looks like an enable toggle for rendering
        try {
            for (Method m : graphicsCfg.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                String n = m.getName().toLowerCase();

                if (!n.contains("render")) continue;
                if (!(n.contains("enable") || n.contains("enabled"))) continue;

                Object candidate = m.invoke(graphicsCfg);
                if (candidate == null) continue;

                // must have get() (no-arg) and set(value)
                if (invokeNoArg(candidate, "get", "getValue") == null) continue;
                // The candidate also had to return non-null from get or getValue, so a value
                // currently holding null is rejected.
                if (!hasOneArgMethod(candidate, "set") && !hasOneArgMethod(candidate, "setValue")) continue;

                LOGGER.info("Using DH graphics config method '{}' as rendering toggle.", m.getName());
                return candidate;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean hasOneArgMethod(Object target, String name) {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1) return true;
        }
        return false;
    }

    private static Boolean extractBoolean(Object obj) {
        if (obj == null) return null;
        // Type-pattern instanceof needs Java 16 or later.
        if (obj instanceof Boolean b) return b;
        // Some values are wrapper objects; try a couple of common accessors
        Object payload = invokeNoArg(obj, "payload", "getPayload", "value", "getValue");
        if (payload instanceof Boolean b2) return b2;
        return null;
    }
}
