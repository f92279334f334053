import kr.co.dratelix.pbf.pg.bbill.C_BB_CLI;

/**
 * A merchant's program: one C100 approval through the payment client.
 * Usage: MerchantExample HOME PORT, where HOME holds key/kcp.pem and log/ (stubs/home with the
 * stand-in server).
 */
public class MerchantExample {

    public static void main(String[] args) {
        C_BB_CLI cli = new C_BB_CLI();
        // bitmap 73F303C000000000: fields 2, 3, 4, 7-12, 15, 16 and 23-26
        if (!cli.mf_init(args[0], "127.0.0.1", Integer.parseInt(args[1]), "T0000001", "C100",
                "73F303C000000000", "Y", "Y", 1)) {
            System.out.println("mf_init failed: see " + args[0] + "/log");
            return;
        }
        cli.mf_set_tx_data(2, "N", "000001");
        cli.mf_set_tx_data(4, "N", "000000001000");
        cli.mf_set_tx_data(7, "N", "20240105");
        cli.mf_set_tx_data(8, "N", "123045");
        cli.mf_set_tx_data(9, "ANS", "ORDER-0001");
        cli.mf_set_tx_data(10, "N", "410");
        cli.mf_set_tx_data(11, "N", "00");
        cli.mf_set_tx_data(15, "AN", "Test Buyer");
        boolean ok = cli.mf_do_tx();
        System.out.println("mf_do_tx: " + ok);
        if (ok) {
            int[] fields = { 2, 3, 4, 7, 8, 9, 10, 11, 12, 15, 16, 23, 24, 25, 26 };
            for (int i = 0; i < fields.length; i++)
                System.out.println("field " + fields[i] + " = [" + cli.mf_get_res_data(fields[i]) + "]");
        }
        cli.mf_clear();
    }
}
