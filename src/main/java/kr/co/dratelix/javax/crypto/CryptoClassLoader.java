/*
 * Finds and instantiates the class a provider registers for a type and algorithm. getImplClassName
 * scans providers for the property "type.algorithm", after resolving one alias, and records the
 * first provider that has it. getImplementation then loads and creates that class. getProvider
 * returns null until getImplementation has found a match.
 */
package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.Provider;
import kr.co.dratelix.security.Security;

public class CryptoClassLoader {
    
	String algorithm_;
    String type_;
    String provider_;
    Provider p_;
    
    public CryptoClassLoader(String algorithm, String type, String provider)
    {
        algorithm_ = algorithm;
        type_ = type;
        provider_ = provider;
    }
   
    
     private String getImplClassName() throws NoSuchProviderException, NoSuchAlgorithmException
    {
    	Provider[] providers;
    	
    	// With no provider name, every registered provider is searched in the order Security
    	// returns them; a named provider that is not installed gives NoSuchProviderException.
    	if(provider_ == null)
    	{
    		providers = Security.getProviders();
    	}
    	else
    	{
    		providers = new Provider[] {Security.getProvider(provider_)};
    		if(providers[0] == null)
    			throw new NoSuchProviderException ("\"" + provider_ + "\" 제공자를 찾을 수 없습니다.");
    	}
    		
        for(int i = 0; i < providers.length; i++)
        {
            String algorithm = getAlgorithmName(providers[i]);
            
            String impl = providers[i].getProperty(type_+"."+algorithm);
            if(impl != null)
            {
                p_ = providers[i];
                return impl;
            }
        }    
        
        throw new NoSuchAlgorithmException(algorithm_ + " 알고리즘이 구현되어 있지 않습니다."); 
    }
    
    
    private String getAlgorithmName(Provider provider) {
    	
         // One alias step only: for type Cipher and algorithm X, a property "Alg.Alias.Cipher.X"
         // with value Y makes the lookup use "Cipher.Y", and Y is not resolved further.
         String alias = provider.getProperty("Alg.Alias." + type_ + "." + algorithm_);
         if(alias != null) return alias;
         return algorithm_;
     }
   
    
    public Object getImplementation() throws NoSuchAlgorithmException, NoSuchProviderException 
    {
        String className = getImplClassName();        
        Class clazz;
                
        // Reflection failures become NoSuchAlgorithmException, which Cipher.getInstance catches to
        // move on to its next lookup name.
        try
        {
            // Loading through the provider's own class loader finds classes packaged with it; a
            // null loader, which stands for the bootstrap loader, makes it fall back to
            // Class.forName.
            ClassLoader classLoader = p_.getClass().getClassLoader();
            if (classLoader == null){
            	clazz = Class.forName(className);
            } else {
            	clazz = classLoader.loadClass(className);
            }
            
            return clazz.newInstance();
        }
        catch (ClassNotFoundException e)
        {
        	throw new NoSuchAlgorithmException("클래스를 찾을 수 없습니다.\n" + e.toString());
        }
        catch (InstantiationException e)
        {
            throw new NoSuchAlgorithmException("클래스를 초기화할 수 없습니다.\n" + e.toString());
        } 
        catch (IllegalAccessException e)
        {
        	throw new NoSuchAlgorithmException("클래스에 접근할 수 없습니다.\n" + e.toString());
        }
    }
 
    public Provider getProvider() 
    {
    	return p_;
    }
    
}
