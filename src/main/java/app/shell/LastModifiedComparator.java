/*
 * Compares files by modification time with the arguments swapped, so sorting puts the larger
 * timestamp first; equal times compare as 0.
 */
package app.shell;

import java.io.File;
import java.util.Comparator;

import kotlin.jvm.internal.Intrinsics;

// Orders files newest first
public final class LastModifiedComparator implements Comparator<File> {
    @Override // java.util.Comparator
    public final int compare(File file, File file2) {
        return Intrinsics.compare(file2.lastModified(), file.lastModified());
    }
}
