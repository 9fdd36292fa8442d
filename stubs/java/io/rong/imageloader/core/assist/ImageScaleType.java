/* Stand-in for the IM SDK's image loader (io.rong.imageloader): the scale types of Universal Image Loader. */
package io.rong.imageloader.core.assist;

public enum ImageScaleType {
    NONE, NONE_SAFE, IN_SAMPLE_POWER_OF_2, IN_SAMPLE_INT, EXACTLY, EXACTLY_STRETCHED
}
