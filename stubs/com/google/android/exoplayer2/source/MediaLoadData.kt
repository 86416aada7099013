// Stand-in for ExoPlayer's MediaLoadData: the data of one media load, handed on to listeners as is.
package com.google.android.exoplayer2.source

class MediaLoadData
