// Stand-in for Fabric Loader's EnvType: the side a class belongs to. The game provides the real one.
package net.fabricmc.api;

public enum EnvType {
    CLIENT
}
