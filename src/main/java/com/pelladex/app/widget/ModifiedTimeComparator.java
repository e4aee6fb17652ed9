package com.pelladex.app.widget;

import java.io.File;
import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Comparator {@code ModifiedTimeComparator} for sorting files by last modified time, newest first
 */
public final class ModifiedTimeComparator implements Comparator<File> {
    //overriding compare method to compare two files based on their last modified time
    @Override
    public final int compare(File first, File second) {
        // Arguments are swapped, so newer files sort before older ones.
        return Intrinsics.compare(second.lastModified(), first.lastModified());
    }
}
