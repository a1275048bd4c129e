/*
 * Loads only the client entrypoints, so the finder scans the client's own level. The chest 70
 * blocks off is out of range, which leaves 12 diamonds in one container and one marker.
 */
package dev.lostandfound;

import static dev.lostandfound.Start.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ServerWithoutModTest {
    @Test
    void clientScansItsOwnChunksWhenTheServerLacksTheMod() throws Exception {
        Start.load(false);
        Start.join();
        run("chest 5 64 5 minecraft:diamond 12");
        run("chest 70 64 0 minecraft:diamond 4");
        run("key 259");
        assertEquals("Diamond: 12 in 1", LostAndFoundTest.result("send search minecraft:diamond"));
        assertEquals("cuboid 5 64 5\n", run("frame").split("\\{")[0]);
    }
}
