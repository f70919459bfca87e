package io.ixdalor.core.Data;

/**
 * Another app shown as an affiliate. This wallpaper lists none.
 */
public class Affiliate {
}
