/*
 * Keeps a registry of implementation classes, keyed first by interface class and then by a type
 * key, and builds instances through their no-argument constructors. register fills the nested
 * table, and the three-argument create must find an entry there. That create either returns a
 * cached shared instance or delegates to the one-argument create. Both tables are static, so every
 * BagRegister instance sees the same registrations and singletons.
 */
package kr.co.dratelix.lock.pkcs;

import java.util.Hashtable;

import kr.co.dratelix.lock.util.JlockErrorException;

final class BagRegister
{
    /**
     * Maps an interface class to a Hashtable from type key to implementation class; entries are
     * added or replaced, never removed.
     */
    private static Hashtable interfaces = new Hashtable();
    /**
     * Keyed by implementation class rather than type, so two types registered to the same class
     * share one singleton.
     */
    private static Hashtable singletons = new Hashtable();

    public BagRegister()
    {
    }

    public Object create(Class implementation)
        throws InstantiationException, IllegalAccessException
    {
        try
        {
            return implementation.newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
            throw new JlockErrorException("로컬 구현 생성 중 오류 발생!", e);
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            throw new JlockErrorException("로컬 구현 생성 중 오류 발생!", e);
        }
    }

    public Object create(Class interfaceCls, Object type, boolean hasSingleton)
        throws InstantiationException
    {
        Hashtable implementations = (Hashtable)interfaces.get(interfaceCls);
        if (implementations == null)
            throw new InstantiationException(interfaceCls.getName() + ".");

        Class implementCls = (Class)implementations.get(type);
        if (implementCls == null)
            throw new InstantiationException(type + "에 대한 구현을 알 수 없습니다.");

        if (hasSingleton)
        {
            Object singleton = singletons.get(implementCls);
            if (singleton != null)
                return singleton;
        }

        Object instance;
        try
        {
            instance = create(implementCls);
        }
        catch (IllegalAccessException e)
        {
            throw new InstantiationException("클래스 " + implementCls + "를 사용하여 " +
                                            type + "의 인스턴스를 생성중 오류 발생 : " +
                                            e.getMessage());
        }
        if (hasSingleton)
            singletons.put(implementCls, instance);
        return instance;
    }

    public void register(Class interfaceCls, Object type, Class implementation)
    {
        Hashtable implementations = (Hashtable)interfaces.get(interfaceCls);
        if (implementations == null)
        {
            implementations = new Hashtable();
            interfaces.put(interfaceCls, implementations);
        }
        implementations.put(type, implementation);
    }
}
