/* NV21 preview frame -> frame_size x frame_size RGB texture, plus cell motion detection. */
#include <jni.h>
#include <stdlib.h>

static unsigned char clamp(int v)
{
	return v < 0 ? 0 : (v > 255 ? 255 : v);
}

JNIEXPORT jint JNICALL Java_selmeno_apps_md_MDActivity_yuv420sp2rgb(JNIEnv *env, jobject thiz, jbyteArray input, jint width, jint height, jint frame_size, jbyteArray output, jint columns, jint rows, jintArray lastmeans, jintArray means, jbyteArray falloffs, jint sensitivity, jbyte falloff, jbyteArray areamask, jint usearea, jint mode, jint analyze, jbyteArray dotmask)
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
			if (mode == 2)
				Y = 0;
			if (mode == 1 || mode == 2)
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

	if (mode != 3)
	{
		jint *prev = (*env)->GetIntArrayElements(env, lastmeans, 0);
		jint *cur = (*env)->GetIntArrayElements(env, means, 0);
		jbyte *mask = (*env)->GetByteArrayElements(env, falloffs, 0);
		jbyte *area = (*env)->GetByteArrayElements(env, areamask, 0);
		jbyte *dot = (*env)->GetByteArrayElements(env, dotmask, 0);
		int threshold = (10 - sensitivity) * 4;

		for (row = 0; row < rows; row++)
		{
			for (col = 0; col < columns; col++)
			{
				int i = row * columns + col;
				int cx = (2 * col + 1) * fs / (2 * columns);
				int cy = (2 * row + 1) * fs / (2 * rows);

				if (analyze == 1)
				{
					int x0 = col * width / columns, x1 = (col + 1) * width / columns;
					int y0 = row * height / rows, y1 = (row + 1) * height / rows;
					long sum = 0;

					for (y = y0; y < y1; y++)
						for (x = x0; x < x1; x++)
							sum += yuv[y * width + x];
					cur[i] = sum / ((x1 - x0) * (y1 - y0));
					if (mask[i] > 0)
						mask[i]--;
					if (abs(cur[i] - prev[i]) > threshold && (usearea != 1 || area[i] == 1))
					{
						mask[i] = falloff;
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
		(*env)->ReleaseIntArrayElements(env, lastmeans, prev, JNI_ABORT);
		(*env)->ReleaseIntArrayElements(env, means, cur, 0);
		(*env)->ReleaseByteArrayElements(env, falloffs, mask, 0);
		(*env)->ReleaseByteArrayElements(env, areamask, area, JNI_ABORT);
		(*env)->ReleaseByteArrayElements(env, dotmask, dot, JNI_ABORT);
	}
	(*env)->ReleaseByteArrayElements(env, input, (jbyte *)yuv, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, output, (jbyte *)rgb, 0);
	return moved;
}
