package kr.co.dratelix.lock.provider.pbe;

import kr.co.dratelix.javax.crypto.KeyGenerator;
import kr.co.dratelix.javax.crypto.NoSuchPaddingException;
import kr.co.dratelix.javax.crypto.SecretKey;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.javax.crypto.spec.PBEParameterSpec;
import kr.co.dratelix.lock.provider.cipher.TripleDES;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.AlgorithmParameterGenerator;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.InvalidParameterSpecException;

public class PBEWithSHAAnd3DES extends TripleDES {

    /**
     * 알고리즘 매개변수
     */
    private AlgorithmParameters algParams;

    /**
     * 매개변수를 입력받지 않았을 경우 기본 값
     */
    public PBEWithSHAAnd3DES() throws NoSuchAlgorithmException, NoSuchPaddingException {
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
     * @param random SecureRandom, random - 보안 랜덤 객체
     * @exception InvalidKeyException - 키가 유효하지 않다면
     */
    public void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {

        if (params == null || !"PBE".equals(params.getAlgorithm())) {
            throw new InvalidAlgorithmParameterException("매개변수는 PBEParameters 타입이 되어야 합니다.");
        }

        this.algParams = params;
        initCipher(opmode, key, random);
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
        throws InvalidKeyException {

        try {
            AlgorithmParameterGenerator paramGen = AlgorithmParameterGenerator.getInstance("PBE", "JLOCK");
            paramGen.init(8, random);
            algParams = paramGen.generateParameters();

            initCipher(opmode, key, random);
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
        throws InvalidKeyException, InvalidAlgorithmParameterException {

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

        initCipher(opmode, key, random);
    }

    /**
     * 운영모드를 설정한다.(무조건 CBC 모드)
     *
     * @param mode String - 운영모드
     */
    public void engineSetMode(String mode) throws NoSuchAlgorithmException {
        //
        //  무조건 CBC 모드로 설정
        //
    }

    /**
     * 패딩모드를 설정한다.(무조건 PKCS5Padding)
     *
     * @param padding String - 패딩모드
     */
    public void engineSetPadding(String padding)
        throws NoSuchPaddingException {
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
    private void initCipher(int opmode, Key key, SecureRandom random)
        throws InvalidKeyException, InvalidAlgorithmParameterException {

        if (key == null || !key.getAlgorithm().equals("PBE") || !key.getFormat().equals("RAW_BMP")) {
            throw new InvalidKeyException("RAW_BMP 포맷의 PBEKey 타입이 되어야 합니다.");
        }

        // 비밀키를 확장할 때 사용할 초기 데이터값을 생성한다.
        //
        byte[] initBytes = key.getEncoded();

        PBEParameterSpec paramSpec;
        PBEKeyParameterSpec keyParamSpec;

        try {
            // 비밀키를 확장할 때 사용할 전이값(SALT)를 가져온다.
            //
            paramSpec = (PBEParameterSpec) algParams.getParameterSpec(PBEParameterSpec.class);
            keyParamSpec = new PBEKeyParameterSpec(initBytes, paramSpec.getSalt(), paramSpec.getIterationCount(), 24);
        }
        catch (InvalidParameterSpecException e) {
            throw new InvalidAlgorithmParameterException(e.getMessage());
        }

        try {
            // 비밀키를 확장한다.
            //
            KeyGenerator keyGen = KeyGenerator.getInstance("PKCS#12", "JLOCK");
            keyGen.init(keyParamSpec);
            SecretKey secretKey = keyGen.generateKey();

            // 암호 객체를 초기화할 때 사용할 의사 난수값을 생성한다.
            //
            KeyGenerator ivGen = KeyGenerator.getInstance("PKCS#12-IV", "JLOCK");
            keyParamSpec = new PBEKeyParameterSpec(initBytes, paramSpec.getSalt(), paramSpec.getIterationCount(), 8);
            ivGen.init(keyParamSpec);
            SecretKey ivKey = ivGen.generateKey();
            IvParameterSpec ivParamSpec = new IvParameterSpec(ivKey.getEncoded());

            super.engineInit(opmode, secretKey, ivParamSpec, random);
        }
        catch (Exception e) {
            throw new JlockErrorException(e);
        }
    }

}
