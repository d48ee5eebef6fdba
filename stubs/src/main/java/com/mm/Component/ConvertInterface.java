/*
 * Stand-in for the device maker's component that converts recordings to MP4
 * (com.mm.Component.ConvertInterface), which can't be had here. It hands on to jcodec: a raw
 * H.264 (Annex-B) recording is split into frames and muxed unchanged into an .mp4.
 */
package com.mm.Component;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.BufferH264ES;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

public class ConvertInterface {
	public static final int ERROR_NOT_H264 = 2;
	public static final int ERROR_SOURCE = 5;
	public static final int ERROR_WRITE = 6;
	public static final int ERROR_STORAGE_FULL = 7;
	/** Recordings carry no frame rate the muxer can read, so frames are timed at this rate. */
	private static final int FPS = 25;

	private volatile boolean mPause = false;

	/**
	 * Converts srcFile into dstDir/fileName.mp4 on the calling thread and returns when done, failed
	 * or paused. A file that is not H.264 reports 2 and then fails with 5.
	 */
	public void ConvertDavToMp4(ConvertListener listener, String srcFile, String dstDir, String fileName) {
		mPause = false;
		ByteBuffer src;
		try {
			src = NIOUtils.fetchFromFile(new File(srcFile));
		} catch (IOException e) {
			listener.notifyError(ERROR_SOURCE);
			return;
		}
		BufferH264ES es = new BufferH264ES(src);
		Packet frame;
		try {
			frame = isAnnexB(src) ? es.nextFrame() : null;
		} catch (RuntimeException e) {
			frame = null;
		}
		if (frame == null || es.getSps().length == 0) {
			listener.notifyError(ERROR_NOT_H264);
			listener.notifyError(ERROR_SOURCE);
			return;
		}
		File dir = new File(dstDir);
		if (dir.isDirectory() && dir.getUsableSpace() < src.limit()) {
			listener.notifyError(ERROR_STORAGE_FULL);
			return;
		}
		File dst = new File(dir, fileName + ".mp4");
		SeekableByteChannel out = null;
		try {
			out = NIOUtils.writableChannel(dst);
			MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
			MuxerTrack track = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
					H264Utils.getPicSize(es.getSps()[0]), ColorSpace.YUV420J));
			int percent = -1;
			for (long n = 0; frame != null; n++, frame = es.nextFrame()) {
				if (mPause) {
					out.close();
					dst.delete();
					return;
				}
				track.addFrame(Packet.createPacket(frame.getData(), n, FPS, 1, n, frame.getFrameType(), null));
				int now = (int) (99L * src.position() / src.limit());
				if (now != percent) {
					listener.notifyPosition(percent = now);
				}
			}
			muxer.finish();
			out.close();
			listener.notifyPosition(100);
		} catch (Exception e) {
			NIOUtils.closeQuietly(out);
			dst.delete();
			listener.notifyError(ERROR_WRITE);
		}
	}

	/** Stops the conversion running now; it returns without a result and leaves no .mp4. */
	public void ConvertPause() {
		mPause = true;
	}

	private static boolean isAnnexB(ByteBuffer buf) {
		int i = buf.position();
		return buf.remaining() > 4 && buf.get(i) == 0 && buf.get(i + 1) == 0
				&& (buf.get(i + 2) == 1 || (buf.get(i + 2) == 0 && buf.get(i + 3) == 1));
	}
}
