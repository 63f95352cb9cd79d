-- Tables the library reads and writes (MariaDB, started with --lower-case-table-names=1).
CREATE TABLE IF NOT EXISTS Carrier (
	carrier_id BIGINT NOT NULL PRIMARY KEY,
	carrier_name VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS Application (
	application_id BIGINT NOT NULL PRIMARY KEY,
	identifier VARCHAR(100) NOT NULL UNIQUE,
	parent_folder BIGINT,
	subscription_charge_unit VARCHAR(100),
	type_id INT,
	user_default_carrier_id BIGINT NULL
);

CREATE TABLE IF NOT EXISTS Carrier_X_Application (
	carrier_id BIGINT NOT NULL,
	application_id BIGINT NOT NULL,
	PRIMARY KEY (carrier_id, application_id)
);

CREATE TABLE IF NOT EXISTS Canal (
	id_canal BIGINT NOT NULL PRIMARY KEY,
	nome VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS conteudo (
	id_conteudo BIGINT NOT NULL PRIMARY KEY,
	nome VARCHAR(255),
	valor VARCHAR(255),
	data_modificacao DATETIME(3) NOT NULL,
	ativo TINYINT NOT NULL
);

CREATE TABLE IF NOT EXISTS Canal_X_Conteudo (
	id_canal BIGINT NOT NULL,
	id_conteudo BIGINT NOT NULL,
	PRIMARY KEY (id_canal, id_conteudo)
);

CREATE TABLE IF NOT EXISTS accessportal_log (
	log_date DATETIME,
	application_name VARCHAR(100),
	msisdn VARCHAR(20),
	url VARCHAR(255),
	useragent VARCHAR(255),
	extra_info VARCHAR(255)
);
