// Stand-in for Fabric Loader's @Environment: marks the side a class is for. The game provides the real one.
package net.fabricmc.api;

public @interface Environment {
    EnvType value();
}
