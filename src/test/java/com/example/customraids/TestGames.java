/*
 * Helpers shared by the game tests. deleteTree removes a game folder so a run starts empty.
 * captureLog attaches an appender to the root logger that copies each later message into a list
 * the test can read.
 */
package com.example.customraids;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/** Set-up shared by the test classes: game folders and the captured log. */
public final class TestGames {
    private TestGames() {
    }

    public static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> paths = Files.walk(dir)) {
            // Reverse path order puts every file before its parent directory, so each directory is
            // already empty when it is deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(path);
        }
    }

    /** Every message logged from now on, in order. */
    public static List<String> captureLog() {
        // A copy-on-write list lets the test read it while other threads log.
        List<String> log = new CopyOnWriteArrayList<>();
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                log.add(event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        // updateLoggers makes existing loggers pick up the added appender.
        context.updateLoggers();
        return log;
    }
}
