// Stand-in for ExoPlayer 2's DefaultExtractorsFactory (not served here): a marker type.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
