package kr.co.dratelix.lock.provider.pbe;

import kr.co.dratelix.javax.crypto.NoSuchPaddingException;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.javax.crypto.spec.PBEParameterSpec;
import kr.co.dratelix.lock.provider.cipher.SEED;
import kr.co.dratelix.lock.provider.key.RawSecretKey;
import kr.co.dratelix.security.AlgorithmParameterGenerator;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.MessageDigest;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.NoSuchProviderException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.InvalidParameterSpecException;

public class PBEWithSHAAndSEED extends SEED {

    /**
     * 알고리즘 매개변수
     */
    private AlgorithmParameters algParams;

    /**
     * 매개변수를 입력받지 않았을 경우 기본 값
     */
    public PBEWithSHAAndSEED() throws NoSuchAlgorithmException, NoSuchPaddingException {
        super();
        
        super.engineSetPadding("PKCS5Padding");
        super.engineSetMode("CBC");

        try {
            algParams = AlgorithmParameters.getInstance("PBE", "JLOCK");
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 알고리즘 매개변수를 반환한다.
     *
     * @return AlgorithmParameters - 알고리즘 매개변수
     */
    public AlgorithmParameters engineGetParameters() {
        return this.algParams;
    }

    /**
     * 암호모드(암호 또는 복호)와 랜덤 객체를 이용해서 암호 객체를 초기화한다.
     *
     * @param opmode int - 암호모드
     * @param key Key - 비밀키
     * @param params AlgorithmParameters - 알고리즘 매개변수
     * @param random SecureRandom - 보안 랜덤 객체
     * @exception InvalidKeyException - 키가 유효하지 않다면
     */
    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {

        if (params == null || !"PBE".equals(params.getAlgorithm())) {
            throw new InvalidAlgorithmParameterException("매개변수는 PBEParameters 타입이 되어야 합니다.");
        }
        
        algParams = params;
        initCipher(opmode, key);
    }

    /**
     * 암호모드(암호 또는 복호)와 랜덤 객체를 이용해서 암호 객체를 초기화한다.
     *
     * @param opmode int - 암호모드
     * @param key Key - 비밀키
     * @param random SecureRandom - 보안 랜덤 객체
     * @exception InvalidKeyException - 키가 유효하지 않다면
     */
    public void engineInit(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException
    {
        try {
            AlgorithmParameterGenerator paramGen = AlgorithmParameterGenerator.getInstance("PBE", "JLOCK");
            paramGen.init(8, random);
            algParams = paramGen.generateParameters();
    
            initCipher(opmode, key);
        }
        catch (Exception e) {
            throw new InvalidKeyException(e.getMessage());
        }
    }
    
    /**
     * 알고리즘 매개변수를 초기화한다.
     *
     * @param opmode int - 암호모드
     * @param key Key - 비밀키
     * @param paramSpec AlgmorithmParameterSpec - 알고리즘 매개변수
     * @param random SecureRandom - 보안 랜덤 객체
     *
     * @exception InvalidKeyException - 키가 유효하지 않다면
     */
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec paramSpec, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (paramSpec == null) {
            engineInit(opmode, key, random);
        } else if (paramSpec instanceof PBEParameterSpec) {
            // PBEParameterSpec으로 알고리즘 매개변수를 초기화한다.
            try {
                // a new object, so the parameters handed out for an earlier message keep their values
                algParams = AlgorithmParameters.getInstance("PBE", "JLOCK");
                algParams.init(paramSpec);
            }
            catch (Exception e) {
                throw new InvalidAlgorithmParameterException("알고리즘 매개변수 설정 오류.");
            }
        } else if (paramSpec instanceof PBEGenParameterSpec) {

            try {
                AlgorithmParameterGenerator paramGen = AlgorithmParameterGenerator.getInstance("PBE", "JLOCK");
                paramGen.init(paramSpec);
                algParams = paramGen.generateParameters();
            }
            catch (Exception e) {
                throw new InvalidAlgorithmParameterException("알고리즘 매개변수 설정 오류.");
            }
        } else {
            throw new InvalidAlgorithmParameterException("매개변수는 PBEParameterSpec 또는 PBEGenParameterSpec의 인스턴스가 되어야 합니다.");
        }

        initCipher(opmode, key);
    }

    /**
     * 운영모드를 설정한다.(무조건 CBC 모드)
     *
     * @param mode String - 운영모드
     */
    public void engineSetMode(String mode) {
        //
        //  무조건 CBC 모드로 설정
        //
    }

    /**
     * 패딩모드를 설정한다.(무조건 PKCS5Padding)
     *
     * @param padding String - 패딩모드
     */
    public void engineSetPadding(String padding) {
        //
        //  무조건 PKCS5Padding 모드로 설정
        //
    }

    /**
     * 암호 객체를 초기화한다.
     *
     * @param opmode int - 암호모드
     * @param key Key - 비밀키
     * @exception InvalidKeyException - 유효하지 않은 키
     */
    private void initCipher(int opmode, Key key)
        throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (key == null || !key.getAlgorithm().equals("PBE") || !key.getFormat().equals("RAW")) {
            throw new InvalidKeyException("RAW 포맷의 PBEKey 타입이 되어야 합니다.");
        }

        byte[] theKey = key.getEncoded();       // 비밀키
        byte[] salt;                            // 의사 난수값
        int       iterations;                   // 해쉬 반복 횟수
        
        try {
            // 의사 난수값
            //
            PBEParameterSpec paramSpec = (PBEParameterSpec) algParams.getParameterSpec(PBEParameterSpec.class);
            salt       = paramSpec.getSalt();
            iterations = paramSpec.getIterationCount();
        }
        catch (InvalidParameterSpecException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }    
            
        if (salt.length != 8) {
            throw new InvalidAlgorithmParameterException("첨가문은 8 바이트 길이가 되어야 합니다.");
        }
            
        // 키와 의사난수값 연결
        //
        byte[] init = new byte[theKey.length + salt.length];
        System.arraycopy(theKey, 0, init, 0, theKey.length);
        System.arraycopy(salt, 0, init, theKey.length, salt.length);
        
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA-1", "JLOCK");    // SHA-1 기반 해시 알고리즘
        }
        catch (NoSuchAlgorithmException e) {
            throw new InvalidKeyException(e.toString());
        }
        catch (NoSuchProviderException e) {
            throw new InvalidKeyException(e.toString());
        }
        
        // 지정된 반복 횟수만큼 반복
        for (int i = 0; i < iterations; i++) {
            init = md.digest(init);
        }

        RawSecretKey skey = new RawSecretKey(init, 0, 16, "RAW");   // SEED 비밀키 생성

        md.update(init, 16, 4);
        
        init = md.digest();
        IvParameterSpec params = new IvParameterSpec(init, 0, 16);   // 의사난수
        
        super.engineInit(opmode, skey, params, null);
    }
        
}
