// Stand-in client: does Forge's and the game's part for this mod and no more. It loads the mod named
// by META-INF/mods.toml, registers its client handlers on the FORGE bus, and for each argument, a
// dimension id `namespace:path` or `none` for no world, runs 50 client ticks. DH publishes its API
// at the 20th tick, as it finishes starting after the game.
package net.minecraft.client.main;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.seibel.distanthorizons.api.DhApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class Main {

    private static final String MOD_CLASS = "dev.soltevex.dhdimensiontoggle.DHDimensionToggle";

    /**
     * Unlike the game's own entry point, which parses launch options and starts the client, this
     * one takes dimension ids and only fires tick handlers.
     */
    public static void main(String[] args) throws Exception {
        System.setProperty("org.apache.logging.log4j.level", "INFO");

        String modId;
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("META-INF/mods.toml")) {
            if (in == null) throw new IllegalStateException("META-INF/mods.toml not found");
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) throw new IllegalStateException("mods.toml names no modId");
            modId = m.group(1);
        }

        Class<?> modClass = Class.forName(MOD_CLASS);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !mod.value().equals(modId)) {
            throw new IllegalStateException(MOD_CLASS + " is not @Mod(\"" + modId + "\")");
        }
        modClass.getConstructor().newInstance();

        List<Method> handlers = new ArrayList<>();
        Mod.EventBusSubscriber subscriber = modClass.getAnnotation(Mod.EventBusSubscriber.class);
        if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)
                && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) {
            for (Method m : modClass.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.isAnnotationPresent(SubscribeEvent.class)) handlers.add(m);
            }
        }

        DhApi.Configs configs = new DhApi.Configs();
        DhApi.RenderProxy renderProxy = new DhApi.RenderProxy();
        Minecraft mc = Minecraft.m_91087_();
        int tick = 0;
        for (String arg : args) {
            int colon = arg.indexOf(':');
            mc.f_91073_ = arg.equals("none") ? null : new ClientLevel(new ResourceKey(
                    new ResourceLocation(arg.substring(0, colon), arg.substring(colon + 1))));
            for (int i = 0; i < 50; i++) {
                if (++tick == 20) {
                    DhApi.Delayed.configs = configs;
                    DhApi.Delayed.renderProxy = renderProxy;
                }
                for (TickEvent.Phase phase : TickEvent.Phase.values()) {
                    // Each static @SubscribeEvent method gets every ClientTickEvent here, whatever
                    // its parameter type; Forge's bus delivers an event only to handlers that take
                    // its type.
                    for (Method handler : handlers) handler.invoke(null, new TickEvent.ClientTickEvent(phase));
                }
            }
            System.out.println(arg + ": renderingEnabled=" + configs.graphics().renderingEnabled().get()
                    + ", render cache cleared " + renderProxy.clears + " times");
        }
    }
}
