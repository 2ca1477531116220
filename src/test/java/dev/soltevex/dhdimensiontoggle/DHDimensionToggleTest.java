/*
 * Drives the mod's client tick handler against the stubs: tickIn puts a world of the given
 * dimension into Minecraft's singleton and fires an END tick, and tests then read the stub's
 * renderingEnabled value and its count of render cache clears. DhApi.Delayed and the world are
 * static and shared, so startWithoutWorld resets both before each test.
 */
package dev.soltevex.dhdimensiontoggle;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.seibel.distanthorizons.api.DhApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DHDimensionToggleTest {

    private DhApi.Configs configs;
    private DhApi.RenderProxy renderProxy;

    @BeforeEach
    void startWithoutWorld() {
        DhApi.Delayed.configs = configs = new DhApi.Configs();
        DhApi.Delayed.renderProxy = renderProxy = new DhApi.RenderProxy();
        // A tick with no world makes the next world apply afresh, as rejoiningAppliesTheStateAgain
        // shows, so no state carries over between tests.
        tickIn(null);
    }

    @Test
    void clientLoadsTheModFromModsTomlAndTicksIt() throws Exception {
        // Main publishes its own Configs at its 20th tick, and the assertion reads that object
        // after the nether has run 50 ticks.
        DhApi.Delayed.configs = null;
        Main.main(new String[] {"minecraft:the_nether"});
        assertEquals(false, ((DhApi.Configs) DhApi.Delayed.configs).graphics().renderingEnabled().get());
    }

    @Test
    void togglesByDimensionOnEndTicksOnly() {
        expect("minecraft:overworld", true, 0);
        expect("minecraft:the_nether", false, 1);
        expect("minecraft:the_end", true, 2);
        expect("mymod:mining", false, 3);

        // A START tick in the overworld must leave the mining dimension's false in place.
        Minecraft.m_91087_().f_91073_ = level("minecraft:overworld");
        DHDimensionToggle.onClientTick(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        assertEquals(false, enabled());
    }

    @Test
    void waitsForTheApiThenApplies() {
        DhApi.Delayed.configs = null;
        tickIn("minecraft:the_nether");
        tickIn("minecraft:the_nether");
        // With no API the ticks change nothing, so the stored value stays at its default true.
        assertEquals(true, enabled());

        DhApi.Delayed.configs = configs;
        // Only one clear is expected: the earlier ticks recorded nothing, so the first tick with
        // the API applies.
        expect("minecraft:the_nether", false, 1);
    }

    @Test
    void rejoiningAppliesTheStateAgain() {
        expect("minecraft:the_nether", false, 1);
        tickIn(null);
        // Even after the value is set back by hand, rejoining the same dimension sets it again and
        // clears once more.
        configs.graphics().renderingEnabled().set(true);
        expect("minecraft:the_nether", false, 2);
    }

    /** Another shape of config: the value found by the name scan, its boolean behind payload(). */
    public static class ScannedConfig {
        Boolean stored = true;

        public ScannedConfig graphics() { return this; }
        public ScannedConfig lodRenderEnabled() { return this; }
        /**
         * getValue hands back the holder, so the boolean is reachable only through payload().
         */
        public ScannedConfig getValue() { return this; }
        public Boolean payload() { return stored; }
        public void setValue(boolean value) { stored = value; }
    }

    @Test
    void findsTheValueByNameAndSetsItThroughSetValue() {
        ScannedConfig scanned = new ScannedConfig();
        DhApi.Delayed.configs = scanned;
        tickIn("minecraft:overworld");
        // Rendering is already on in the overworld, so nothing changes and nothing is cleared.
        assertEquals(0, renderProxy.clears);
        tickIn("minecraft:the_nether");
        assertEquals(false, scanned.stored);
        assertEquals(1, renderProxy.clears);
    }

    /** A value whose setter throws, beside a setter of another property. */
    public static class BrokenConfig {
        Object comment;

        /**
         * A setter of another property, which must stay untouched: the test ends by checking that
         * comment is still null.
         */
        public void setComment(Object comment) { this.comment = comment; }
        public BrokenConfig graphics() { return this; }
        public BrokenConfig renderingEnabled() { return this; }
        public Boolean get() { return true; }
        public void set(Boolean value) { throw new IllegalStateException("read-only"); }
    }

    @Test
    void failuresRecordNothingAndALaterTickTriesAgain() {
        BrokenConfig broken = new BrokenConfig();
        // One config has none of the expected methods, and the other has a setter that throws.
        for (Object failing : new Object[] {new Object(), broken}) {
            DhApi.Delayed.configs = failing;
            tickIn("minecraft:the_nether");
            assertEquals(0, renderProxy.clears);

            DhApi.Delayed.configs = configs;
            expect("minecraft:the_nether", false, 1);
            startWithoutWorld();
        }
        assertEquals(null, broken.comment);
    }

    private void expect(String dimension, boolean enabled, int clears) {
        tickIn(dimension);
        assertEquals(enabled, enabled(), dimension);
        assertEquals(clears, renderProxy.clears, dimension);
    }

    private Boolean enabled() {
        return configs.graphics().renderingEnabled().get();
    }

    private static void tickIn(String dimension) {
        Minecraft.m_91087_().f_91073_ = dimension == null ? null : level(dimension);
        DHDimensionToggle.onClientTick(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private static ClientLevel level(String dimension) {
        // Expects exactly one colon: with none, id[1] throws, and any third part is dropped.
        String[] id = dimension.split(":");
        return new ClientLevel(new ResourceKey(new ResourceLocation(id[0], id[1])));
    }
}
