package belrovan.blogger.main.internal

private const val LANGUAGE_DEFAULT_ISO3 = "eng"
private const val REQUEST_CODE_FILE_PICKER = 51426
/**
 * Matches every MIME type, so the picker applies no file-type filter.
 */
private const val INTENT_FILE_TYPE = "*/*"
private const val CHARSET_DEFAULT = "UTF-8"
private const val DATABASES_SUB_FOLDER = "/databases"
