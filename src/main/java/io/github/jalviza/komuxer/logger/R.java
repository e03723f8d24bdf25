package io.github.jalviza.komuxer.logger;

public final class R {
    private R() {}
}
