import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Build tool: copies the classes of each AAR in IN (its classes.jar and libs/*.jar) into the folder OUT,
 * since Maven puts no AAR on a class path. Run as: java tools/AarClasses.java IN OUT
 */
public class AarClasses {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        File[] aars = new File(args[0]).listFiles((d, n) -> n.endsWith(".aar"));
        if (aars == null) return;
        for (File aar : aars) {
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        copyClasses(new ZipInputStream(zip), out);
                    }
                }
            }
        }
    }

    private static void copyClasses(ZipInputStream jar, Path out) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
            Path target = out.resolve(e.getName());
            Files.createDirectories(target.getParent());
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
