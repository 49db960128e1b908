// Stand-in for the cocos2d-android engine (not the real library).
package org.cocos2d.actions.instant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * When reached, calls target.selector(Object sender) by name, sender being the node that runs
 * the action. The method may be declared in any class of the target's hierarchy and the class may
 * be package-private. A missing method or an exception from it is thrown on, not swallowed.
 */
public class CCCallFuncN extends CCInstantAction {
	private final Object callee;
	private final String selector;

	protected CCCallFuncN(Object target, String selector) {
		this.callee = target;
		this.selector = selector;
	}

	public static CCCallFuncN action(Object target, String selector) {
		return new CCCallFuncN(target, selector);
	}

	protected void execute() {
		Method m = find(callee.getClass(), selector);
		try {
			m.invoke(callee, target);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Method find(Class<?> c, String name) {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Method m = k.getDeclaredMethod(name, Object.class);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException("CCCallFuncN: no method " + name + "(Object) in " + c.getName());
	}
}
