package io.github.jalviza.komuxer.kotlinxio;

public final class R {
    private R() {}
}
