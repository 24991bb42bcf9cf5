package app.config;

/**
 * Billing product ids of the app.
 */
public interface AppConfig {
    String getRemoveAdsSku();

    String getPremiumSku();

    String getPromoSku();

    String getPublicKey();
}
