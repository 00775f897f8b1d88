package app.protocol;

/** Account: 0 data words, 2 pointers (P0 ECIES key struct, P1 RSA key struct). */
public final class AccountHolder {
  public static final HolderFactory<AccountReader> factory = new HolderFactory<>(0, 2, AccountReader::new);
}
