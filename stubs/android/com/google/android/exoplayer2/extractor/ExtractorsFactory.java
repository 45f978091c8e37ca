// Stand-in for ExoPlayer 2's ExtractorsFactory (not served here): a marker type.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
