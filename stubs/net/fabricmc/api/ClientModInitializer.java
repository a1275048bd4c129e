// Stand-in for Fabric Loader's client entrypoint, which the loader calls on the client.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
