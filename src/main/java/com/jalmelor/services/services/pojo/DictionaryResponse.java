package com.jalmelor.services.services.pojo;

/**
 * Branding dictionary: the logo URLs. The Last-Modified values are filled in by the client after
 * it fetched the images, and stored with the dictionary.
 */
public class DictionaryResponse extends BaseResponse {
    private Value value;

    public Value getValue() {
        return value;
    }

    public static class Value {
        private String application_logo;
        private String welcome_logo;
        private String applicationLogoLastModified;
        private String welcomeLogoLastModified;

        public String getApplicationLogoLastModified() {
            return applicationLogoLastModified;
        }

        public String getApplication_logo() {
            return application_logo;
        }

        public String getWelcomeLogoLastModified() {
            return welcomeLogoLastModified;
        }

        public String getWelcome_logo() {
            return welcome_logo;
        }

        public void setApplicationLogoLastModified(String applicationLogoLastModified) {
            this.applicationLogoLastModified = applicationLogoLastModified;
        }

        public void setWelcomeLogoLastModified(String welcomeLogoLastModified) {
            this.welcomeLogoLastModified = welcomeLogoLastModified;
        }
    }
}
