/* NV21 preview frame -> frame_size x frame_size RGB texture, plus cell motion detection. */
#include <jni.h>
#include <stdlib.h>

static unsigned char clamp(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

JNIEXPORT jint JNICALL Java_selmeno_apps_md_MDActivity_yuv420sp2rgb(JNIEnv *env, jobject thiz, jbyteArray input, jint width, jint height, jint frame_size, jbyteArray output, jint h1, jint h3, jintArray rgba, jintArray wrgba, jbyteArray amask, jint mh1, jbyte mh3, jbyteArray grayout, jint h2, jint h5, jint h4, jbyteArray mhistory)
{
	unsigned char *yuv = (unsigned char *)(*env)->GetByteArrayElements(env, input, 0);
	unsigned char *rgb = (unsigned char *)(*env)->GetByteArrayElements(env, output, 0);
	int fs = frame_size, moved = 0;
	int ox, oy, col, row, x, y;

	(void)thiz;
	for (oy = 0; oy < fs; oy++)
	{
		y = oy * height / fs;
		for (ox = 0; ox < fs; ox++)
		{
			unsigned char *p = rgb + 3 * (oy * fs + ox);
			int Y, U, V;

			x = ox * width / fs;
			Y = yuv[y * width + x];
			if (h5 == 2)
				Y = 0;
			if (h5 == 1 || h5 == 2)
			{
				p[0] = p[1] = p[2] = Y;
				continue;
			}
			/* full-range BT.601 (JFIF), 8-bit fixed point */
			V = yuv[width * height + (y / 2) * width + (x & ~1)] - 128;
			U = yuv[width * height + (y / 2) * width + (x & ~1) + 1] - 128;
			p[0] = clamp(Y + ((359 * V) >> 8));
			p[1] = clamp(Y - ((88 * U + 183 * V) >> 8));
			p[2] = clamp(Y + ((454 * U) >> 8));
		}
	}

	if (h5 != 3)
	{
		jint *prev = (*env)->GetIntArrayElements(env, rgba, 0);
		jint *cur = (*env)->GetIntArrayElements(env, wrgba, 0);
		jbyte *mask = (*env)->GetByteArrayElements(env, amask, 0);
		jbyte *area = (*env)->GetByteArrayElements(env, grayout, 0);
		jbyte *dot = (*env)->GetByteArrayElements(env, mhistory, 0);
		int threshold = (10 - mh1) * 4;

		for (row = 0; row < h3; row++)
		{
			for (col = 0; col < h1; col++)
			{
				int i = row * h1 + col;
				int cx = (2 * col + 1) * fs / (2 * h1);
				int cy = (2 * row + 1) * fs / (2 * h3);

				if (h4 == 1)
				{
					int x0 = col * width / h1, x1 = (col + 1) * width / h1;
					int y0 = row * height / h3, y1 = (row + 1) * height / h3;
					long sum = 0;

					for (y = y0; y < y1; y++)
						for (x = x0; x < x1; x++)
							sum += yuv[y * width + x];
					cur[i] = sum / ((x1 - x0) * (y1 - y0));
					if (mask[i] > 0)
						mask[i]--;
					if (abs(cur[i] - prev[i]) > threshold && (h2 != 1 || area[i] == 1))
					{
						mask[i] = mh3;
						moved = 1;
					}
				}
				if (mask[i] <= 0)
					continue;
				/* 26x26 dot centred on the cell, dot[26 * dx + dy] */
				for (x = 0; x < 26; x++)
				{
					for (y = 0; y < 26; y++)
					{
						int px = cx - 13 + x, py = cy - 13 + y;

						if (dot[26 * x + y] != 1 || px < 0 || px >= fs || py < 0 || py >= fs)
							continue;
						rgb[3 * (py * fs + px)] = 255;
						rgb[3 * (py * fs + px) + 1] = 0;
						rgb[3 * (py * fs + px) + 2] = 0;
					}
				}
			}
		}
		(*env)->ReleaseIntArrayElements(env, rgba, prev, JNI_ABORT);
		(*env)->ReleaseIntArrayElements(env, wrgba, cur, 0);
		(*env)->ReleaseByteArrayElements(env, amask, mask, 0);
		(*env)->ReleaseByteArrayElements(env, grayout, area, JNI_ABORT);
		(*env)->ReleaseByteArrayElements(env, mhistory, dot, JNI_ABORT);
	}
	(*env)->ReleaseByteArrayElements(env, input, (jbyte *)yuv, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, output, (jbyte *)rgb, 0);
	return moved;
}
