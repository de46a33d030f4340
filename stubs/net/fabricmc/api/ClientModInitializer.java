// Stand-in for Fabric Loader's ClientModInitializer: the type of a "client" entrypoint. The game provides the real one.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
