/*
 * Copies every non-directory entry of the jar named by the first argument into the folder named by
 * the second, keeping each entry's path, with class files rewritten on the way. Each class is read
 * with ASM and passed through a ClassRemapper, which sends every type name it meets to the
 * remapper built in main, so a name starting with a listed old prefix gets the new prefix. Other
 * entries are copied byte for byte.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build step: unpacks a library's classes.jar that was built against the old Android support
 * library into a class folder, pointing its android.support references at their AndroidX classes
 * (what Android's build does for such libraries). Usage: Jetify classes.jar outDir
 */
public class Jetify {

    /**
     * Pairs of old and new internal-name prefixes, tried top to bottom with the first match
     * winning, so the ViewPager entry must stay above the general v4/view/ prefix; for example
     * android/support/v4/view/ViewPager$OnPageChangeListener becomes
     * androidx/viewpager/widget/ViewPager$OnPageChangeListener.
     */
    private static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/", "androidx/core/widget/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (String[] m : MAP) {
                    // Prefix match, so nested classes such as AppBarLayout$Behavior follow their
                    // outer class; names matching no pair come back unchanged.
                    if (name.startsWith(m[0])) {
                        return m[1] + name.substring(m[0].length());
                    }
                }
                return name;
            }
        };
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(args[0]))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Anything under META-INF is not written to the output folder.
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                byte[] bytes = readAll(zip);
                if (e.getName().endsWith(".class")) {
                    // Flags 0 keep the class's existing max stack, max locals and frames rather
                    // than recomputing them.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // Files already in the output folder are overwritten.
                File out = new File(args[1], e.getName());
                out.getParentFile().mkdirs();
                try (OutputStream o = new FileOutputStream(out)) {
                    o.write(bytes);
                }
            }
        }
    }

    /**
     * Reads only up to the end of the current zip entry, since ZipInputStream reports end of
     * stream there.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toByteArray();
    }
}
