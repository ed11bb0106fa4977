/*
 * Extends Glide's AppGlideModule with no overrides, so it adds no settings of its own.
 */
package com.calmevex.library.util;

public class GlideAppModule extends com.bumptech.glide.module.AppGlideModule {

}
