package app.lib.core;

/**
 * The library's animations: R.anim under the name the library code uses.
 */
public final class AppLibAnims {
    public static final int splash_animation = R.anim.splash_animation;
}
