// Stand-in for this computer's sound output device: a Java Sound mixer whose line takes PCM sound and,
// when it is drained or closed, prints what it played, as the telephony stand-in prints its calls.
// Its mixer is offered only when none of the JDK's own providers has a line for sound output, so a
// computer with a real sound device still plays on that device.
package sound;

import static javax.sound.sampled.AudioSystem.NOT_SPECIFIED;

import java.util.ServiceLoader;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundOutput extends MixerProvider {
	private static final Mixer.Info MIXER = new Mixer.Info("Sound output", "stubs", "Prints what it plays", "1.0") {};
	private static final DataLine.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
			pcm(AudioFormat.Encoding.PCM_SIGNED, false), pcm(AudioFormat.Encoding.PCM_SIGNED, true),
			pcm(AudioFormat.Encoding.PCM_UNSIGNED, false), pcm(AudioFormat.Encoding.PCM_UNSIGNED, true)},
			NOT_SPECIFIED, NOT_SPECIFIED);

	private static AudioFormat pcm(AudioFormat.Encoding encoding, boolean bigEndian) {
		return new AudioFormat(encoding, NOT_SPECIFIED, NOT_SPECIFIED, NOT_SPECIFIED, NOT_SPECIFIED, NOT_SPECIFIED, bigEndian);
	}

	public Mixer.Info[] getMixerInfo() {
		for (MixerProvider provider : ServiceLoader.load(MixerProvider.class))
			if (!(provider instanceof SoundOutput))
				for (Mixer.Info info : provider.getMixerInfo())
					if (provider.getMixer(info).isLineSupported(new Line.Info(SourceDataLine.class)))
						return new Mixer.Info[0];
		return new Mixer.Info[] {MIXER};
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != MIXER) throw new IllegalArgumentException("not this mixer: " + info);
		return new Speaker();
	}

	/** What a line that is not the sound line answers. */
	private static class PlainLine implements Line {
		public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
		public void open() {}
		public void close() {}
		/**
		 * Always false here, even after open, whereas a real Java Sound line reports true once it
		 * is opened.
		 */
		public boolean isOpen() { return false; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { throw new IllegalArgumentException("no control " + control); }
		public void addLineListener(LineListener listener) {}
		public void removeLineListener(LineListener listener) {}
	}

	private static class Speaker extends PlainLine implements Mixer {
		public Mixer.Info getMixerInfo() { return MIXER; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE}; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
		public boolean isLineSupported(Line.Info info) { return info.matches(LINE); }
		public int getMaxLines(Line.Info info) { return isLineSupported(info) ? NOT_SPECIFIED : 0; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("no synchronisation"); }
		public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("no synchronisation"); }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

		public Line getLine(Line.Info info) {
			if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
			return new Output();
		}
	}

	/** The sound line: counts what it is written and prints it when drained or closed. */
	private static class Output extends PlainLine implements SourceDataLine {
		private AudioFormat format;
		private long bytes;

		public Line.Info getLineInfo() { return LINE; }
		public void open(AudioFormat format, int bufferSize) { open(format); }
		public void open(AudioFormat format) { this.format = format; }
		public void start() {}
		public void stop() {}
		public void flush() {}
		public boolean isRunning() { return false; }
		public boolean isActive() { return false; }
		public AudioFormat getFormat() { return format; }
		public int getBufferSize() { return 0; }
		public int available() { return 0; }
		/**
		 * Positions stay at zero here, whereas a real line's frame position advances as its frames
		 * are played.
		 */
		public int getFramePosition() { return 0; }
		public long getLongFramePosition() { return 0; }
		public long getMicrosecondPosition() { return 0; }
		public float getLevel() { return NOT_SPECIFIED; }

		/**
		 * Counts the bytes and returns len at once without playing anything, whereas a real
		 * SourceDataLine plays them and may block until its buffer has room.
		 */
		public int write(byte[] b, int off, int len) {
			bytes += len;
			return len;
		}

		/**
		 * Prints and resets the count instead of waiting until queued sound has played, as a real
		 * drain does.
		 */
		public void drain() {
			if (bytes > 0) System.out.println("sound: played " + bytes + " bytes of " + format);
			bytes = 0;
		}

		public void close() { drain(); }
	}
}
