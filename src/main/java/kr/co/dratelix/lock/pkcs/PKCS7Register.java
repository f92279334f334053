package kr.co.dratelix.lock.pkcs;

import java.util.Hashtable;

import kr.co.dratelix.lock.util.JlockErrorException;

/**
 * 인터페이스와 형식별로 구현 클래스를 등록하고, 등록된 구현 클래스의 인스턴스를
 * 생성하는 데 사용하는 내부 클래스이다.
 * 
 */
final class PKCS7Register {
    /**
     * These tables are static, so every instance shares the same registrations and singletons.
     */
    private static Hashtable interfaces = new Hashtable();

    /**
     * This table is keyed by implementation class, so types mapped to the same class share one
     * singleton.
     */
    private static Hashtable singletons = new Hashtable();

    /**
     * 객체를 생성한다.
     */
    public PKCS7Register() {
    }

    /**
     * 지정된 클래스 타입을 이용해 해당한 객체를 생성한다.
     * 
     * @param implementation
     *            구현할 클래스 객체
     * 
     * @return 생성된 객체
     * 
     * @exception JlockErrorException
     *                클래스 인스턴스 생성 중 오류 발생시
     * 
     * @see kr.co.dratelix.lock.pkcs.PKCS7Register#create(Class, Object, boolean
     *      ) PKCS7Register.create(Class, Object, boolean)
     */
    public Object create(Class implementation) throws InstantiationException,
            IllegalAccessException {
        // The class needs an accessible no-argument constructor. Failures are printed and rethrown
        // as the unchecked JlockErrorException.
        try {
            return implementation.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new JlockErrorException("로컬 구현 생성 중 오류 발생!", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new JlockErrorException("로컬 구현 생성 중 오류 발생!", e);
        }
    }

    /**
     * 등록된 구현 클래스의 인스턴스를 생성한다.
     * 
     * @param interfaceCls
     *            인터페이스 클래스
     * @param type
     *            구현 클래스를 찾을 키
     * @param hasSingleton
     *            생성된 인스턴스를 공유할지 여부
     * 
     * @return 생성된 인스턴스
     * 
     * @exception InstantiationException
     *                등록된 클래스가 없을 경우 / 클래스 인스턴스 생성시 오류 발생시
     * 
     * @see kr.co.dratelix.lock.pkcs.PKCS7Register#create(Class) PKCS7Register.create(Class)
     */
    public Object create(Class interfaceCls, Object type, boolean hasSingleton)
            throws InstantiationException {
        // The exception message holds only the interface name and a trailing period.
        Hashtable implementations = (Hashtable) interfaces.get(interfaceCls);
        if (implementations == null) {
            throw new InstantiationException(interfaceCls.getName() + ".");
        }

        // A null type makes Hashtable.get throw NullPointerException.
        Class implementCls = (Class) implementations.get(type);
        if (implementCls == null) {
            throw new InstantiationException(
                    type + "에 대한 구현을 알 수 없습니다.");
        }

        Object instance;
        // A cached instance is returned before any new instance is created.
        if (hasSingleton) {
            instance = singletons.get(implementCls);
            if (instance != null) {
                return instance;
            }
        }
        try {
            // create(Class) reports failures as JlockErrorException, which passes through here
            // unchanged.
            instance = create(implementCls);
        } catch (IllegalAccessException e) {
            throw new InstantiationException("클래스 " + implementCls + "를 사용하여 " + type + "의 인스턴스를 생성중 오류 발생 : " + e.getMessage());
        }

        if (hasSingleton) {
            singletons.put(implementCls, instance);
        }
        return instance;
    }

    /**
     * 지정된 인터페이스와 형식에 구현 클래스를 등록한다.
     * 
     * @param interfaceCls
     *            인터페이스 <code>Class</code>
     * @param type
     *            알고리즘 형식
     * @param implementation
     *            알고리즘을 구현한 클래스
     */
    public void register(Class interfaceCls, Object type, Class implementation) {
        Hashtable implementations = (Hashtable) interfaces.get(interfaceCls);
        if (implementations == null) {
            implementations = new Hashtable();
            interfaces.put(interfaceCls, implementations);
        }
        // Registering the same type again replaces the earlier class. A singleton already cached
        // for the old class stays in singletons.
        implementations.put(type, implementation);
    }
}
