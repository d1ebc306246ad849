/*
 * Stand-in for the device's OpenGL ES renderer, so the start and the tests can play the GL
 * thread's part: every call does nothing, glGetString gives "" and glGenTextures hands out
 * distinct texture names.
 */
package selmeno.apps.md;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GLStub implements InvocationHandler {

	private int lastName = 0;

	public static GL10 create()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] { GL10.class }, new GLStub());
	}

	public Object invoke(Object proxy, Method method, Object[] args)
	{
		if (method.getName().equals("glGenTextures") && args.length == 3)
		{
			int[] names = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) names[(Integer) args[2] + i] = ++lastName;
		}
		if (method.getName().equals("glGetString")) return "";
		if (method.getReturnType() == int.class) return 0;
		if (method.getReturnType() == boolean.class) return false;
		return null;
	}
}
