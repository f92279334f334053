package kr.co.dratelix.lock.provider.random;

public interface SeedListener {

    /**
     * 실제 시스템 엔트로피에서 난수를 수집할 때 난수가 수집된 상태를 나타냅니다.
     * 
     * @param nowBits 현재까지 수집된 난수의 비트 수
     * @param totalBits 최대 한계 비트 수
     */
    void updateStatus(int nowBits, int totalBits);
}
