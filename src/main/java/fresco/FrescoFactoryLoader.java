/*
 * Tries to construct an animated factory reflectively from a class named by string, passing it the
 * pipeline config, decoder provider and pool config, and hands the instance to a_2.a. Every
 * Throwable from that attempt is swallowed, and the method returns null whether or not
 * construction succeeded.
 */
package fresco;

import app.cache.PoolConfig;

import pipeline.ImagePipelineConfig;

import decoder.DecoderProvider;

public abstract class FrescoFactoryLoader {

	private static boolean loaded = false;
	
	public static AnimatedFactory createAnimatedFactory(
			ImagePipelineConfig imagePipelineConfig,
			DecoderProvider decoders,
			PoolConfig poolConfig) {
		
		// The reflective attempt runs only while loaded is false.
		if (!loaded) {
			
			// Instantiates the animated factory reflectively; failures are ignored
			try {
				android.support.v4.media.a_2.a(
					Class.forName(
						"com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl").getConstructor(
						ImagePipelineConfig.class,
						DecoderProvider.class,
						PoolConfig.class).newInstance(
						imagePipelineConfig, 
						decoders, 
						poolConfig));
	        } catch (Throwable t) {
	        }
		}
        return null;
    }
}
