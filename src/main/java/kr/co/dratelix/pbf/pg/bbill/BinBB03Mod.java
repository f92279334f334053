package kr.co.dratelix.pbf.pg.bbill;

/**
 * C430 응답 (C420 취소 요청의 응답) 전문 바디를 항목으로 나눈다.
 */
public class BinBB03Mod extends BinBB03App {

    /** C430 응답의 항목 번호 (순서대로) */
    private static final int[] LAYOUT = {2, 3, 4, 7, 8, 9, 10, 11, 12, 15, 16, 23, 24, 25, 26};

    public BinBB03Mod() {
        super(LAYOUT);
    }
}
