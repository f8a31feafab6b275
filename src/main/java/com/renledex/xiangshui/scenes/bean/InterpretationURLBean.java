/*
 * Holds a description-pages reply: a version string plus a list of pages, each pairing a type name
 * with its address, read through getData().getDescriptions().
 */
package com.renledex.xiangshui.scenes.bean;

import com.renledex.xiangshui.common.bean.ResultData;

import java.util.List;

/**
 * Reply of /pro/other/description, cached as "url_interpretation":
 * {"status":0,"msg":"","data":{"version":"3","descriptions":[{"type":"nox_connect_fail","content":"http.."}]}}.
 */
public class InterpretationURLBean extends ResultData<InterpretationURLBean.DataBean> {
    /**
     * Payload; version and descriptions stay null when the reply leaves them out.
     */
    public static class DataBean {
        /** Version of the description set, a string. */
        private String version;
        /**
         * Pages in reply order; null when the reply has no descriptions array, so callers must
         * check before iterating.
         */
        private List<DescriptionsBean> descriptions;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public List<DescriptionsBean> getDescriptions() {
            return descriptions;
        }

        public void setDescriptions(List<DescriptionsBean> descriptions) {
            this.descriptions = descriptions;
        }

        /**
         * One description page: its name (type) and its address (content).
         */
        public static class DescriptionsBean {
            /**
             * Page name as sent, such as nox_connect_fail; nothing enforces uniqueness, so two
             * pages may share a type.
             */
            private String type;
            private String content;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
