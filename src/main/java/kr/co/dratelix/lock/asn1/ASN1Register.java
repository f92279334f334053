/*
 * Maps an interface class and a type key to an implementation class and creates instances by
 * reflection, optionally caching one instance per implementation class. Both tables are static, so
 * every ASN1Register instance shares the same registrations and cached instances. A key must be
 * registered before create is called for it, and registering the same key again replaces the
 * earlier class.
 */
package kr.co.dratelix.lock.asn1;

import java.util.Hashtable;

import kr.co.dratelix.lock.util.JlockErrorException;

final class ASN1Register {

    /**
     * Interface class to a Hashtable from type key to implementation class; lookups depend on the
     * key's equals and hashCode.
     */
    private static Hashtable interfaces = new Hashtable();
    /**
     * Implementation class to its cached instance, filled only when create is called with
     * hasSingleton true.
     */
    private static Hashtable singletons = new Hashtable();

	public ASN1Register() {
	}

    public Object create(Class implementation) throws InstantiationException, IllegalAccessException {
		try {
		    // Calls the class's no-argument constructor; either reflection failure is printed and
		    // rethrown wrapped in JlockErrorException.
		    return implementation.newInstance();
		} catch(InstantiationException e1) {
		    e1.printStackTrace();
		    throw new JlockErrorException("로컬 구현 생성 중 오류 발생!", e1);
		} catch(IllegalAccessException e2) {
		    e2.printStackTrace();
		    throw new JlockErrorException("로컬 구현 생성 중 오류 발생!", e2);
		}
    }

    /**
     *
     * @param interfaceCls The target interface
     * @param type Tag
     * @param hasSingleton
     * @throws InstantiationException Throw new Exception "XXX 에 대한 구현을 알 수 없습니다."
     */
    public Object create(Class interfaceCls, Object type, boolean hasSingleton) throws InstantiationException {
		// An unregistered interface or type key ends in InstantiationException.
		Hashtable implementations = (Hashtable)interfaces.get(interfaceCls);
		if(implementations == null)
		    throw new InstantiationException(interfaceCls.getName() + ".");
		Class implementCls = (Class)implementations.get(type);
		if(implementCls == null)
		    throw new InstantiationException(type + "에 대한 구현을 알 수 없습니다.");
		if(hasSingleton) {
		    // The cache is keyed by implementation class, so two type keys registered to the same
		    // class share one instance.
		    Object singleton = singletons.get(implementCls);
		    if(singleton != null)
		    	return singleton;
		}
		Object instance;
		try {
		    instance = create(implementCls);
		} catch(IllegalAccessException e) {
		    throw new InstantiationException("클래스 " + implementCls + "를 사용하여 " + type + "의 인스턴스를 생성중 오류 발생 : " + e.getMessage());
		}
		if(hasSingleton) {
		    // Only the first instance created for a class is cached; later calls with hasSingleton
		    // return it.
		    singletons.put(implementCls, instance);
		}
		return instance;
    }

    /**
     *
     * @param interfaceCls The target interface
     * @param type The type key (tag)
     * @param implementation The concrete class registered for the type
     */
    public void register(Class interfaceCls, Object type, Class implementation) {
		Hashtable implementations = (Hashtable)interfaces.get(interfaceCls);
		if(implementations == null) {
		    implementations = new Hashtable();
		    interfaces.put(interfaceCls, implementations);
		}
		implementations.put(type, implementation);
    }

}
