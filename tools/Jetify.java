// Build step: rewrites old support-library AARs to androidx with the served jetifier-processor.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        // args: output folder, then the AARs to rewrite
        Set<FileMapping> files = new HashSet<>();
        for (int i = 1; i < args.length; i++) {
            File aar = new File(args[i]);
            files.add(new FileMapping(aar, new File(args[0], aar.getName())));
        }
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
            false, false, false, false, false, null).transform2(files, false, false);
    }
}
