/*
 * Plays a sound file on the local audio output and blocks until it has been played.
 */
package ims.script;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import cms.server.content.RequestContent;
import ims.engine.IMSEngine;
import ims.engine.IMSQuestionaireStorage;

/**
 * Plays a sound file on this computer, to its end.
 */
public class JMFPlayImpl {
	public JMFPlayImpl(RequestContent rq, IMSQuestionaireStorage iqs, IMSEngine engine) {
	}

	public void play(File file) throws Exception {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
			SourceDataLine line = AudioSystem.getSourceDataLine(in.getFormat());
			line.open(in.getFormat());
			line.start();
			byte[] buffer = new byte[4096];
			// Copies 4096-byte blocks until read returns -1 at the end of the stream; drain then
			// waits for the line to play what was written before it is closed.
			for (int n; (n = in.read(buffer)) != -1;) line.write(buffer, 0, n);
			line.drain();
			line.close();
		}
	}
}
