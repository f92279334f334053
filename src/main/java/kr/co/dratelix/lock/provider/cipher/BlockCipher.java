package kr.co.dratelix.lock.provider.cipher;

import kr.co.dratelix.javax.crypto.BadPaddingException;
import kr.co.dratelix.javax.crypto.Cipher;
import kr.co.dratelix.javax.crypto.CipherSpi;
import kr.co.dratelix.javax.crypto.IllegalBlockSizeException;
import kr.co.dratelix.javax.crypto.NoSuchPaddingException;
import kr.co.dratelix.javax.crypto.ShortBufferException;
import kr.co.dratelix.javax.crypto.spec.IvParameterSpec;
import kr.co.dratelix.lock.provider.cipher.mode.CBC;
import kr.co.dratelix.lock.provider.cipher.mode.CFB;
import kr.co.dratelix.lock.provider.cipher.mode.OFB;
import kr.co.dratelix.lock.provider.cipher.mode.PCBC;
import kr.co.dratelix.lock.provider.cipher.padding.PKCS5;
import kr.co.dratelix.lock.provider.cipher.padding.Padding;
import kr.co.dratelix.lock.provider.cipher.padding.SSL3;
import kr.co.dratelix.lock.provider.cipher.raw.RawCipher;
import kr.co.dratelix.lock.util.JlockUtil;
import kr.co.dratelix.security.AlgorithmParameters;
import kr.co.dratelix.security.InvalidAlgorithmParameterException;
import kr.co.dratelix.security.InvalidKeyException;
import kr.co.dratelix.security.Key;
import kr.co.dratelix.security.NoSuchAlgorithmException;
import kr.co.dratelix.security.SecureRandom;
import kr.co.dratelix.security.spec.AlgorithmParameterSpec;
import kr.co.dratelix.security.spec.InvalidParameterSpecException;

/**
 * 블록 암호 추상 클래스<br>
 * 패딩과 모드의 처리를 담당
 *
 */
public abstract class BlockCipher extends CipherSpi {
    /**
     * 모드를 담당할 원시 암호
     */
    protected RawCipher raw_cipher;
    /**
     * 블록 크기(바이트)
     */
    protected int block_size;
    /**
     * 알고리즘 파라메터
     */
    protected AlgorithmParameterSpec params;
    /**
     * 현재 동작(암호화/복호화)
     */
    int op;
    /**
     * 남은 버퍼
     */
    byte[] buffer;
    /**
     * 패딩 처리 객체
     */
    Padding pad;
    /**
     * 이전 결과 바이트 수
     */
    int offset;

    /**
     * 원시 암호를 지정하여 객체를 생성합니다.
     * @param rc 원시 암호 객체
     */
    protected BlockCipher(RawCipher rc) {
        raw_cipher = rc;
        block_size = raw_cipher.getBlockSize();
        buffer = new byte[block_size];
    }

    /**
     * 암호화에/복호화 데이터를 암호화/복호화 합니다.
     * @param in 원래 데이터
     * @param in_offset 원래 데이터 위치
     * @param in_length 처리할 데이터 길이
     * @param out 결과 데이터
     * @param out_offset 결과 데이터 위치
     */
    protected void cryptInternal(byte[] in, int in_offset, int in_length,
            byte[] out, int out_offset) throws IllegalBlockSizeException {
        if (block_size == 1) {//스트림 암호인 경우 그대로 슬러시
            if (op == Cipher.ENCRYPT_MODE) {
                raw_cipher.encrypt(in, in_offset, in_length, out, out_offset);
            } else {
                raw_cipher.decrypt(in, in_offset, in_length, out, out_offset);
            }
            return;
        }

        if (op == Cipher.ENCRYPT_MODE) {//블록 암호인 경우 블록 크기에 맞게 슬러릭
            for (int i = 0; i < in_length; i += block_size) {
                raw_cipher.encrypt(in, in_offset + i, block_size, out, out_offset + i);
            }
        } else {
            for (int i = 0; i < in_length; i += block_size) {
                raw_cipher.decrypt(in, in_offset + i, block_size, out, out_offset + i);
            }
        }
    }

    /**
     * 암호화/복호화 작업을 완료합니다.
     * @param in 입력 데이터
     * @parma input_offset 데이터 시작 위치
     * @param input_len 데이터 크기
     * @return 결과 데이터
     */
    public byte[] engineDoFinal(byte[] in, int inputOffset, int inputLen)
            throws IllegalBlockSizeException, BadPaddingException {
        byte[] temp = new byte[outBufferSize(inputLen, true)];
        int size = finalInternal(in, inputOffset, inputLen, temp, 0);
        if (size < temp.length) {
            return JlockUtil.resizeArray(temp, size);
        }
        return temp;
    }

    /**
     * 암호화/복호화를 완료합니다.
     * @param in 원본 데이터
     * @param in_offset 원본 데이터 시작 위치
     * @param in_len 원본 데이터 길이
     * @param out 결과 데이터
     * @param out_offset 결과 데이터 시작 위치
     * @return 결과 데이터 길이
     */
    public int engineDoFinal(byte[] in, int in_offset, int in_len, byte[] out,
            int out_offset) throws ShortBufferException,
            IllegalBlockSizeException, BadPaddingException {
        return finalInternal(in, in_offset, in_len, out, out_offset);
    }

    /**
     * 완료 작업: 잘못된 패딩(Padding.unpad의 IllegalArgumentException)을 BadPaddingException으로 바꾼다.
     */
    private int finalInternal(byte[] in, int in_offset, int in_len, byte[] out,
            int out_offset) throws IllegalBlockSizeException, BadPaddingException {
        try {
            return updateInternal(in, in_offset, in_len, out, out_offset, true);
        } catch (IllegalArgumentException e) {
            throw new BadPaddingException(e.getMessage());
        }
    }

    /**
     * 블록 크기를 반환합니다.
     * @return 블록 크기
     */
    public int engineGetBlockSize() {
        return block_size;
    }

    /**
     * 초기화 벡터를 반환합니다.
     * @return 초기화 벡터
     */
    public byte[] engineGetIV() {
        return raw_cipher.engineGetIV();
    }

    /**
     * 입력 데이터 길이에 따른 출력 데이터 길이를 구합니다.
     * @param input_len 입력 데이터 길이
     */
    public int engineGetOutputSize(int inputLen) {
        int rem = (inputLen + offset)% block_size;
        inputLen = inputLen +offset -rem;
        // Padded encryption always adds a block, as doFinal's own buffer does.
        if (pad != null && op == Cipher.ENCRYPT_MODE) {
            return inputLen + block_size;
        }
        if(rem>0){
            return inputLen +block_size;
        }else{
           return inputLen;
        }
    }

    public AlgorithmParameters engineGetParameters() {
        return null;
    }

    /**
     * 객체를 초기화합니다.
     * @param mode 초기화 모드
     * @param key 키
     * @param params 알고리즘 파라메터
     * @param random 난수
     */
    public void engineInit(int opmode, Key key, AlgorithmParameters params,
            SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        AlgorithmParameterSpec spec = null;
        if (params != null) {
            try {
                spec = params.getParameterSpec(IvParameterSpec.class);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
        }
        engineInit(opmode, key, spec, random);
    }

    /**
     * 객체를 초기화합니다.
     * @param opmode 초기화 모드
     * @param key 키
     * @param random 난수
     */
    public void engineInit(int opmode, Key key, SecureRandom random)
            throws InvalidKeyException {
        this.op = opmode;
        try {
            raw_cipher.engineInit(opmode, key, null, random);
        } catch (InvalidAlgorithmParameterException e) {

        }
    }

    /**
     * 객체를 초기화합니다.
     * @param opmode 초기화 모드
     * @param key 키
     * @param params 알고리즘 파라메터
     * @param random 난수
     */
    public void engineInit(int opmode, Key key, AlgorithmParameterSpec params,
            SecureRandom random) throws InvalidKeyException,
            InvalidAlgorithmParameterException {
        this.op = opmode;
        raw_cipher.engineInit(opmode, key, params, random);
    }

    /**
     * 모드를 설정합니다.
     * 모드를 설정하게 되면 모드에 맞는 작업을 실행합니다.
     * @param mode 모드 스트링
     */
    public void engineSetMode(String mode) throws NoSuchAlgorithmException {
        mode = mode.toUpperCase();
        int feedback = -1;

        int mode_len = mode.length();
        int i = 0;

        for (i = 0; i < mode_len; i++) {
            char t = mode.charAt(i);
            if (t >= '0' && t <= '9') {
                break;  //피드백 영역 찾기
            }
        }
        if (i < mode_len) {
            feedback = Integer.decode(mode.substring(i, mode_len)).intValue();//피드백 정수로 바꾸기
            mode = mode.substring(0, i);//모드 이름 바꾸기

            //피드백값이 8의 배수이거나 블록 크기 이하이어야 한다.
            if (feedback > block_size * 8 || feedback % 8 != 0) {
                throw new NoSuchAlgorithmException(
                        "피드백 값이 유효하지 않습니다. 8의 배수이거나 블럭 크기 이하가 되어야 합니다.");
            }
            //비트->바이트 변환
            feedback /= 8;
        }
        if (mode.equals("CBC")) {
            if (feedback != -1) {
                throw new NoSuchAlgorithmException(
                        "CBC 모드는 블럭 크기의 피드백 암호기에만 사용될 수 있습니다.");
            }
            //CBC 지원하지 않는다면 자체 구현 클래스 사용
            if (!raw_cipher.setMode(2, feedback)) {
                raw_cipher = new CBC(raw_cipher);
                raw_cipher.setMode(2, feedback);
            }
        } else if (mode.equals("CFB")) {
            if (feedback == -1) {
                feedback = block_size;
            }
            //CFB 모드를 지원하지 않는다면 자체 구현 클래스 사용
            if (!raw_cipher.setMode(4, feedback)) {
                raw_cipher = new CFB(raw_cipher);
                raw_cipher.setMode(4, feedback);
            }
        } else if (mode.equals("OFB")) {
            if (feedback == -1) {
                feedback = block_size;
            }
            //OFB 모드를 지원하지 않는다면 자체 구현 클래스 사용
            if (!raw_cipher.setMode(3, feedback)) {
                raw_cipher = new OFB(raw_cipher);
                raw_cipher.setMode(3, feedback);
            }
        } else if (mode.equals("PCBC")) {
            if (feedback != -1) {
                throw new NoSuchAlgorithmException(
                        "PCBC 모드는 블럭 크기의 피드백 암호 알고리즘에만 사용될 수 있습니다.");
            }
            //PCBC 모드를 지원하지 않는다면 자체 구현 클래스 사용
            if (!raw_cipher.setMode(5, feedback)) {
                raw_cipher = new PCBC(raw_cipher);
                raw_cipher.setMode(5, feedback);
            }
        } else if (mode.equals("ECB")) {
            //ECB 모드는 지원하지 않는다면 그대로 둔다.
            raw_cipher.setMode(1, 0);
        } else {
            throw new NoSuchAlgorithmException( "암호기 모드 "+mode+"가 구현되지 않았습니다.");
        }
    }

    /**
     * 패딩 방식을 설정합니다.
     * @param padding 패딩 방식
     */
    public void engineSetPadding(String padding) throws NoSuchPaddingException {
        if (padding.equalsIgnoreCase("PKCS5Padding")) {
            pad = new PKCS5(block_size);
        } else if (padding.equalsIgnoreCase("SSL3Padding")) {
            pad = new SSL3(block_size);
        } else if (padding.equalsIgnoreCase("NoPadding")) {
            pad = null;
        } else {
            throw new NoSuchPaddingException("패딩 "+padding+"이 구현되지 않았습니다.");
        }
    }

    /**
     * 데이터를 업데이트합니다. 전채 입력 데이터를 한번에 암호화/복호화하는 doFinal 메소드에
     * 전달할 때 사용할 수도 있습니다.
     * @param in 원본 데이터
     * @param inp_offset 원본 데이터 시작 위치
     * @param in_len 데이터 길이
     * @return 결과 데이터
     */
    public byte[] engineUpdate(byte[] in, int inp_offset, int in_len) {
        try {
            byte[] b =new byte[outBufferSize(in_len, false)];
            updateInternal(in, inp_offset, in_len, b, 0, false);
            return b;
        } catch (IllegalBlockSizeException e) {
            throw new RuntimeException("내부 오류 발생!");
        }
    }

    /**
     * @param inp 원본 데이터
     * @param inputOffset 원본 데이터 시작 위치
     * @param inputLen 데이터 길이
     * @param out 결과 데이터
     * @param outputOffset 결과 데이터 시작 위치
     */
    public int engineUpdate(byte[] in, int in_offset, int in_len, byte[] out,
            int out_offset) throws ShortBufferException {
        try {
            return updateInternal(in, in_offset, in_len, out, out_offset, false);//완성이 아니라고 상태 정보 넘김
        } catch (IllegalBlockSizeException e) {
            //완성이 아닌 업데이트에서 예외 발생시킬 이유가 없다.
            return 0;
        }
    }

    /**
     * 입력 데이터 길이와 완성 여부에 따라 예상되는 출력 데이터 길이를 구합니다.
     * @param in_len 원본 데이터 길이
     * @param isDoFinal 완료 작업인지 여부
     */
    protected final int outBufferSize(int in_len, boolean isFinal)
            throws IllegalBlockSizeException {
        int rem = (in_len +offset)% block_size;
        in_len = in_len +offset -rem;
         if (isFinal) {//완성이 아니면 길이 100%
            if (pad != null && op == Cipher.ENCRYPT_MODE) {
                return in_len + block_size; //패딩을 지원하고 암호화 작업이라면
            }else {
                if (rem > 0) //패딩이 끝나고 블록크기 배수가 아닐 경우
                    throw new IllegalBlockSizeException("입력 데이터의 길이가 블록 크기의 배수가 아닙니다.");
                    //업데이트는 예외 발생하지 않는다.
            }
       } else {
            //완성 작업이 아니면서 복호화 작업이고 버퍼가 비어있고 버퍼크기보다 클 경우 버퍼 크기를 뺀다.
            //이유는 doFinal의 패딩 처리때문
           if (op == Cipher.DECRYPT_MODE&&rem==0&&in_len>=block_size&&pad!=null) {
                in_len -= block_size;
            }
        }

        return in_len;
    }

    /**
     * 암호 객체의 정보를 스트링으로 반환합니다.
     * @return 암호 객체의 정보 스트링
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(raw_cipher.getName());
        if (pad!=null){
            sb.append(" ["+pad.getName()+"]");
        }
        return sb.toString();
    }

    /**
     * 내부적으로 사용하는 데이터 업데이트 메소드
     * @param in 원본 데이터
     * @param input_offset 원본 데이터 시작 위치
     * @param input_len 원본 데이터 길이
     * @param out 결과 데이터
     * @param result_offset 결과 데이터 시작 위치
     * @param isFinal 작업 완료 여부
     * @return 출력 데이터 길이
     */
    protected int updateInternal(byte[] in, int input_offset, int input_len,
            byte[] out, int result_offset, boolean isFinal)
            throws IllegalBlockSizeException {
        //소스 데이터에서 남은 버퍼 길이 및 처리할 버퍼 크기
        int buflen = input_len + offset, bufoffset;

        //초기 버퍼 크기를 구하고 남은 버퍼 설정
        int outsize = outBufferSize(input_len, isFinal);

        bufoffset = buflen - outsize;

        if (offset == 0 && (!isFinal || pad == null)) {
            //버퍼가 비어있고 입력 길이가 버퍼 크기 배수일 때는 그냥 해결
            cryptInternal(in, input_offset, outsize, out, result_offset);
            //남은 버퍼가 있을 경우 남은 버퍼를 저장
            if (bufoffset > 0) {
                System.arraycopy(in, input_offset + input_len - bufoffset, buffer, 0, bufoffset);
                offset = bufoffset;//버퍼 크기 설정
            }
        } else {
            //완성일 경우 버퍼 설정하지 않는다.
            if (isFinal && buffer != null) {
                bufoffset = 0;
            }

            if (outsize > 0) {
                byte[] temp = new byte[outsize];
                //임시 버퍼가 있다면 복사
                if (offset > 0)
                    System.arraycopy(buffer, 0, temp, 0, offset);

                //처리해야할 데이터를 임시 버퍼에 복사
                if (input_len - bufoffset > 0)
                    System.arraycopy(in, input_offset,
                            temp,
                            offset,
                            input_len - bufoffset);
                //패딩을 지원하고 완성이라면 패딩을 한다.
                if (isFinal && op == Cipher.ENCRYPT_MODE && pad != null) {
                    pad.pad(temp, 0,input_len+offset);
                }

                //처리할 데이터 암호화
                cryptInternal(temp, 0, outsize, out, result_offset);

                //완성이라면 패딩을 지운다.
                if (isFinal && op == Cipher.DECRYPT_MODE && pad != null) {
                    outsize = pad.unpad(out,result_offset, outsize);
                }

                //남은 버퍼가 있을 경우 남은 버퍼를 저장
                if (bufoffset > 0)
                    System.arraycopy(in,
                            input_offset + input_len - bufoffset,
                            buffer,
                            0,
                            bufoffset);
                offset = bufoffset;
            } else {
                //입력 길이가 있으면 그 길이만큼만 이전 버퍼에 저장
                if (input_len > 0) {
                	System.arraycopy(in, input_offset, buffer, offset,input_len);
                	offset += input_len;
                }
           }
        }
        return outsize;
    }
}
