/*
 * Keeps a lookup from an interface class and a type key to an implementation class, and builds
 * instances from it. Both tables are static, so every instance of this class shares them. register
 * fills the per-interface table. create(Class, Object, boolean) resolves the class, may reuse one
 * cached instance, and otherwise calls create(Class) to build a new object. A pair must be
 * registered before create can resolve it.
 */
package kr.co.dratelix.lock.x509;

import java.util.Hashtable;

import kr.co.dratelix.lock.util.JlockErrorException;

final class ExtensionRegister {
	/**
	 * Maps each interface class to its own table, which maps a type key to an implementation
	 * class.
	 */
	private static Hashtable interfaces;

	static {
		interfaces = new Hashtable();
		singletons = new Hashtable();
	}

	public ExtensionRegister() {
	}

	/**
	 * Uses the no-argument constructor. Either reflective failure is printed and then rethrown
	 * wrapped in a JlockErrorException that carries the cause.
	 */
	public Object create(Class implementation) throws InstantiationException,
			IllegalAccessException {
		try {
			return implementation.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
			throw new JlockErrorException("로컬 구현 생성 중 오류 발생!", e1);
		} catch (IllegalAccessException e2) {
			e2.printStackTrace();
			throw new JlockErrorException("로컬 구현 생성 중 오류 발생!", e2);
		}
	}

	public Object create(Class interfaceCls, Object type, boolean hasSingleton)
			throws InstantiationException {
		Hashtable implementations = (Hashtable) interfaces.get(interfaceCls);
		if (implementations == null)
			throw new InstantiationException(interfaceCls.getName() + ".");
		Class implementCls = (Class) implementations.get(type);
		if (implementCls == null)
			throw new InstantiationException(type + "에 대한 구현을 알 수 없습니다.");
		// The cache is keyed by implementation class, so two type keys mapped to the same class
		// share one instance.
		if (hasSingleton) {
			Object cached = singletons.get(implementCls);
			if (cached != null)
				return cached;
		}
		Object instance;
		try {
			instance = create(implementCls);
		} catch (IllegalAccessException e) {
			throw new InstantiationException(
					"클래스 " + implementCls + "를 사용하여 " + type + "의 인스턴스를 생성중 오류 발생 : " + e.getMessage());
		}
		// Only calls made with hasSingleton fill the cache, so a non-singleton call never makes a
		// later singleton call reuse its object.
		if (hasSingleton)
			singletons.put(implementCls, instance);
		return instance;
	}

	public void register(Class interfaceCls, Object type, Class implementation) {
		Hashtable implementations = (Hashtable) interfaces.get(interfaceCls);
		if (implementations == null) {
			implementations = new Hashtable();
			interfaces.put(interfaceCls, implementations);
		}
		// A repeated type key replaces the earlier class, but instances of the old class already
		// in the singleton cache stay there.
		implementations.put(type, implementation);
	}

	/**
	 * Shared instances keyed by implementation class, written only by create in singleton mode.
	 */
	private static Hashtable singletons;
}
