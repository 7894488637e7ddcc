/*
 * Works on MPEG-4 recording files with mp4parser. copyFile duplicates a file byte for byte through
 * file channels, and append joins the audio of several recordings onto the first. append collects
 * every file's audio tracks into one AppendTrack and writes the new movie to a temporary file
 * beside mainFile. It then renames that file over mainFile.
 */
package com.obvalin.utility;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers for MPEG-4 audio recordings (AAC in .mp4/.m4a, whatever the file is named).
 */
public class Mp4ParserWrapper {

    public static void copyFile(String source, String destination) throws IOException {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(destination).getChannel()) {
            // Both channels close when the try ends, even if the transfer throws.
            in.transferTo(0, in.size(), out);
        }
    }

    /**
     * Appends the audio of the other recordings, in order, to the end of mainFile, which is
     * rewritten in place.
     */
    public static void append(String mainFile, String... filesToAppend) throws IOException {
        List<Track> tracks = new ArrayList<>();
        // mainFile's audio goes first; with no other files, mainFile is simply rewritten with its
        // own audio.
        addAudioTracks(mainFile, tracks);
        for (String file : filesToAppend) {
            addAudioTracks(file, tracks);
        }
        Movie movie = new Movie();
        movie.addTrack(new AppendTrack(tracks.toArray(new Track[0])));
        Container container = new DefaultMp4Builder().build(movie);
        File joined = new File(mainFile + ".tmp");
        try (FileOutputStream out = new FileOutputStream(joined)) {
            container.writeContainer(out.getChannel());
        } finally {
            for (Track track : tracks) {
                // The tracks are closed only after writeContainer has read their samples, and on
                // the failure path too.
                track.close();
            }
        }
        if (!joined.renameTo(new File(mainFile))) {
            throw new IOException("Could not replace " + mainFile);
        }
    }

    private static void addAudioTracks(String file, List<Track> tracks) throws IOException {
        for (Track track : MovieCreator.build(file).getTracks()) {
            // "soun" is the MP4 handler type of audio tracks, so video and other tracks are
            // dropped.
            if ("soun".equals(track.getHandler())) {
                tracks.add(track);
            }
        }
    }
}
