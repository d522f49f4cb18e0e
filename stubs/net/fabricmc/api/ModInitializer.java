// Stand-in for Fabric Loader and Fabric API, not served here: only what Reporty and the stand-in server use.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
