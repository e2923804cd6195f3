package m9;

import java.io.File;

public class e_2 {
    /** Kotlin's File.writeBytes: truncates the file, then writes the bytes. */
    public static void g(File file, byte[] bytes) {
        kotlin.io.FilesKt.writeBytes(file, bytes);
    }
}
